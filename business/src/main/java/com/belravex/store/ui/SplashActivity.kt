/*
 * Gates app start on a privacy consent dialog, then sends the user to a home or login screen. On
 * first launch the dialog shows links to the two agreements. Agreeing records consent, starts the
 * analytics and Mob SDKs and asks for storage permission; the permission callback then starts
 * routing. When consent was already recorded, routing starts at once. Routing is a runnable posted
 * with a delay, and it is kept in routeTask so that onDestroy can cancel it.
 */
package com.belravex.store.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.View
import android.widget.TextView

import com.baidu.mobstat.StatService
import com.mob.MobSDK
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.belravex.store.ui.user.LoginActivity
import com.zhusx.core.utils._Span

import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    /**
     * Holds the pending route posted by openApp, so it can be removed if the activity dies before
     * the delay ends.
     */
    private var routeTask: Runnable? = null

    override fun onDestroy() {
        // Removes the route from the same view it was posted on, so it is cancelled there. Without
        // this, backing out within the 2 seconds would still start the next screen after the
        // splash is gone.
        routeTask?.let { layout_context.removeCallbacks(it) }
        routeTask = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        init()
        // Posts the start event on every creation, whether or not consent has been given.
        YOStatService.post(Key.StartApp)
    }

    private fun init() {
        if (!Constant.isAgree) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("温馨提示")
                .setView(TextView(this).apply {
                    setPadding(dip(15), dip(15), dip(15), dip(15))
                    // Builds one text where each agreement title is a coloured, clickable span.
                    // Each span opens WebArticleActivity with a page title and a "data" key naming
                    // the article.
                    this.text = _Span.newSpan("亲爱的用户,我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益,在您使用我们产品前,请您认真阅读")
                        .append("《服务协议》").setTextColor(resources.getColor(R.color.font_blue)).setOnClickListener(this, object : View.OnClickListener {
                            override fun onClick(view: View) {
                                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "服务协议", "data" to "dealer_service_protocol")
                            }
                        })
                        .append("及")
                        .append("《隐私协议》").setTextColor(resources.getColor(R.color.font_blue)).setOnClickListener(this, object : View.OnClickListener {
                            override fun onClick(view: View) {
                                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "隐私协议", "data" to "privacy_agreement")
                            }
                        })
                        .append("的全部内容,您同意并接受全部条款后方可开始使用我们的产品和服务,感谢您的信任。").build()
                })
                .setPositiveButton("同意") { _, _ ->
                    Constant.isAgree = true
                    // The SDKs start only after consent. isAgree is set first, so later launches
                    // skip the dialog and go straight to openApp.
                    MobSDK.init(application)
                    StatService.setAuthorizedState(application, true)
                    StatService.start(application)
                    // Routing does not start here; it waits for onRequestPermissionsResult, so the
                    // permission prompt closes before the splash navigates.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0x0B)
                }
                .setNegativeButton("不同意") { _, _ ->
                    finish()
                }
                .show()
        } else {
            // Consent is already stored, so routing starts without asking for the permission
            // again.
            openApp()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routes for any request code and whether or not the permission was granted.
        openApp()
    }

    private fun openApp() {
        // The 2000 ms delay keeps the splash visible before routing.
        layout_context.postDelayed(Runnable {
            if (UserInfoManager.isLogin) {
                // A null member type becomes "", which falls to login. For example, "1" and "2" go
                // to MainActivity, "3" and "4" go to MainStoreActivity, and "5" goes to
                // LoginActivity.
                when (UserInfoManager.user!!.shopMemberType ?: "") {
                    "1" -> {
                        startActivity<MainActivity>()
                    }
                    "2" -> {
                        startActivity<MainActivity>()
                    }
                    "3" -> {
                        startActivity<MainStoreActivity>()
                    }
                    "4" -> {
                        startActivity<MainStoreActivity>()
                    }
                    else -> {
                        startActivity<LoginActivity>()
                    }
                }
            } else {
                startActivity<LoginActivity>()
            }
            // Finishing removes the splash, so Back from the next screen does not return to it.
            finish()
        }.also { routeTask = it }, 2000)
    }
}
