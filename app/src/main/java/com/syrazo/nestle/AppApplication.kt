/*
 * Sets up process-wide state when the app starts. onCreate stores the instance in the companion,
 * configures the core manager and the default pull-to-refresh header and footer, and initializes
 * third-party libraries. It then starts the Tencent X5 web core only if privacy consent is
 * recorded, and sends a statistics report if one is due. attachBaseContext installs MultiDex, and
 * Android runs it before onCreate.
 */
package com.syrazo.nestle

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.syrazo.MultiManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk
import com.zhusx.core.ZsxApplicationManager
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class AppApplication : Application() {

    companion object {
        lateinit var app: AppApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup step, so app is already set for anything the rest of
        // onCreate triggers.
        app = this

        ZsxApplicationManager.builder(this)
                .setLogDebug(false)
                .setMonitorNet(true)
                .build()

        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.bg_gray, R.color.font_gray)
            ClassicsHeader(context)
        }

        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, refreshLayout ->
            ClassicsFooter(context).setDrawableSize(16f)
        }

        // 初始化第三方库
        MultiManager.init(this@AppApplication)

        // initAgreePrivate is public, so it can also be called outside onCreate, not only at
        // startup.
        if (Constant.isAgreePrivate) {
            initAgreePrivate()
        }

        initStatistics()
    }

    fun initAgreePrivate() {
        // 腾讯x5
        initTencentX5()
    }

    private fun initStatistics() {
        if (UserInfoManager.isLogin) {
            // The report key is the user name plus a fixed suffix. For user "abc" the key is
            // "abc_3.2.6", and an equal stored value skips the report. A null store gives
            // "null_3.2.6".
            if (Constant.statisticsVersionName != UserInfoManager.getStore()?.userName + "_3.2.6") {
                //统计上报
                val statistics = LoadData<Void>(Api.Statistics)
                statistics._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        // The key is written only in this callback, so a launch where the callback
                        // never runs leaves the old value and the report is sent again later.
                        Constant.statisticsVersionName = UserInfoManager.getStore()?.userName + "_3.2.6"
                    }
                })
                statistics._refreshData()
            }
        }
    }

    private fun initTencentX5() {
        val cb = object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5Core: Boolean) {
            }
        }
        // Both callbacks are empty, so the result of the X5 initialization is not acted on here.
        QbSdk.initX5Environment(applicationContext, cb)
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this)
    }
}
