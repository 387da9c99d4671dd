/*
 * Shows a full-screen splash, then routes the user to the guide, main or login screen after a
 * one-second delay. If Constant.hasAgreeUpdate is set and the user is logged in, it first requests
 * Api.CheckSignAgreement and shows one AgreementUpdateDialog per returned entry through a single
 * DialogManager. An empty list or a failed request goes straight on. openApp posts enterTask on
 * iv_image, and enterTask runs enterIntoApp, which reads UserInfoManager to pick the next screen
 * and finishes this activity.
 */
package com.syrazo.nestle.ui

import android.content.Intent
import android.os.Bundle

import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.manager.DialogManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.user.GuidePageActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.syrazo.nestle.widget.dialog.AgreementUpdateDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_splash.*

//启动界面
class SplashActivity : BaseActivity() {
    // Kept as one instance so that onDestroy can remove exactly the runnable that openApp posted.
    private val enterTask = Runnable { enterIntoApp() }

    override fun onDestroy() {
        // Drops a pending enterTask so that enterIntoApp, which starts an activity and calls
        // finish, cannot run after this activity is destroyed.
        iv_image.removeCallbacks(enterTask)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_splash)
        // The agreement check is only made for a logged-in user while the flag is set; in every
        // other case the app is entered after the usual delay.
        if (Constant.hasAgreeUpdate && UserInfoManager.isLogin()) {
            var data = LoadData<List<AgreementUpdateEntity>>(Api.CheckSignAgreement, this)
            data._setOnLoadingListener(object : SimpleRequestListener<List<AgreementUpdateEntity>>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<List<AgreementUpdateEntity>>
                ) {
                    val list = result.data
                    if (list.isNullOrEmpty()) {
                        openApp()
                    } else {
                        DialogManager().run {
                            // continue into the app once all agreement dialogs were accepted
                            setOnDialogDismissListener {
                                // openApp runs only when the listener reports 0, so while the
                                // listener reports any other value the splash stays on the
                                // dialogs.
                                if (it == 0) {
                                    openApp()
                                }
                            }
                            result.data!!
                                .forEach {
                                    // Each entry gets its own dialog, and the same DialogManager
                                    // instance is passed in so the dialogs report their dismissals
                                    // to it.
                                    this.showDialog(AgreementUpdateDialog(this@SplashActivity, it, this))
                                }
                        }
                    }
                }

                override fun onLoadError(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<List<AgreementUpdateEntity>>?,
                    isNetError: Boolean,
                    msg: String
                ) {
                    // A failed check does not block start-up; the app is entered as if no
                    // agreements were pending.
                    openApp()
                }
            })
            data._refreshData("popType" to "0")
        } else {
            openApp()
        }
    }

    private fun openApp() {
        // Posts on the image view with a 1000 ms delay, so every path shows the splash for at
        // least one second.
        iv_image.postDelayed(enterTask, 1000)
    }


    private fun enterIntoApp() {
        if (Constant.isFirstUse) {
            Intents.internalStartActivity(this, GuidePageActivity::class.java)
        } else {
            // Clears the temp token before the login state is checked.
            UserInfoManager.setTempToken(null)
            if (UserInfoManager.isLogin()) {
                if (UserInfoManager.isStoreMainAccount()) {
                    // A store main account reaches MainActivity only when user status is "1". A
                    // missing user or any other status sends it to LoginActivity.
                    if (UserInfoManager.user?.status == "1") {
                        Intents.internalStartActivity(this, MainActivity::class.java)
                    } else {
                        Intents.internalStartActivity(this, LoginActivity::class.java)
                    }
                } else {
                    Intents.internalStartActivity(this, MainActivity::class.java)
                }
            } else {
                Intents.internalStartActivity(this, LoginActivity::class.java)
            }
        }
        // Removes the splash from the back stack once the next screen has been started.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result for request 55 runs the same routing in enterIntoApp.
            55 -> {
                if (resultCode == RESULT_OK) {
                    enterIntoApp()
                } else {
                    enterIntoApp()
                }
            }
        }
    }

}
