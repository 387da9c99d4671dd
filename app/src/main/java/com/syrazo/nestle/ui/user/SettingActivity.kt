/*
 * Settings screen that connects three rows to account switching, logout and update checking.
 * onCreate runs initView and then initRequest, which builds two LoadData requests once; the click
 * handler later fires them through _refreshData, and their listeners decide what happens next. A
 * successful logout removes the stored account and restarts at LoginActivity. A version result
 * either opens UpdateActivity with the update details or reports that the app is current. Errors
 * from either request show only a toast of the returned message.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

class SettingActivity : BaseActivity() {

    private lateinit var exitData: LoadData<Void>
    private lateinit var versionData: LoadData<VersionEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {
        exitData = LoadData(Api.Logout, this)
        exitData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Runs only after the Logout request succeeds: the local account is removed first,
                // then every earlier activity is finished and the login screen starts.
                DBManager.clearAccount()
                Intents.finishAllPreviousActivitys()
                Intents.startActivity(this@SettingActivity, LoginActivity::class.java)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, showError: Boolean, message: String?) {
                showToast(message)
            }
        })

        versionData = LoadData(Api.CheckVersion, this)
        versionData._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                val data = result.data
                // A needed or forced update that carries a wgtUrl opens UpdateActivity. Null data,
                // no update or a missing url shows the "already latest" toast.
                if (data?.url != null && (data.isNeedUpdate || data.isForceUpdate)) {
                    // The update details are passed as Bundle extras under the keys force, desc,
                    // url and version.
                    Intents.internalStartActivity(this@SettingActivity, UpdateActivity::class.java, extras = Bundle().apply {
                        putBoolean("force", data.isForceUpdate == true)
                        putString("desc", data.description)
                        putString("url", data.url)
                        putString("version", data.appVersion)
                    })
                } else {
                    showToast("当前已是最新版")
                }
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>?, showError: Boolean, message: String?) {
                showToast(message)
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_toggle).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_version).text = "当前版本V3.2.7"
        // tv_toggle is made visible only when at least one stored account exists; the isDestroyed
        // check skips touching views if the callback arrives after the activity has been
        // destroyed.
        DBManager.getAccounts {
            if (!isDestroyed && it.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_toggle).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_toggle -> Intents.internalStartActivityForResult(this, AccountSwitchActivity::class.java, 11)
            com.melvozo.business.R.id.tv_logout -> {
                // Logout must be confirmed in a dialog; only its confirm action starts the Logout
                // request, and the listener set in initRequest handles the outcome.
                DialogUtils.showAlertDialog2(this, "确认退出登录吗?") { exitData._refreshData() }
            }
            // Each tap issues a fresh version check, and its result ends in UpdateActivity or a
            // toast.
            com.melvozo.business.R.id.tv_check -> versionData._refreshData()
        }
    }

}
