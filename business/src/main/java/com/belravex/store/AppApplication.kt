/*
 * Sets up process-wide state at app start: it stores the Application instance in a companion
 * field, builds the utility manager and debug tooling, and starts the MobSDK and Baidu statistics
 * only when Constant.isAgree is true. It then registers default header and footer factories for
 * every SmartRefreshLayout and begins X5 web kernel initialization. MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.belravex.store

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.baidu.mobstat.StatService
import com.mob.MobSDK
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.smtt.sdk.QbSdk
import com.zhusx.DebugManager
import com.zhusx.core.ZsxApplicationManager

class AppApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that code run after this point can read AppApplication.app; the field
        // is lateinit and throws if it is read before this line.
        app = this
        ZsxApplicationManager.builder(this).build()
        DebugManager.init(this)
        // Consent is checked only here at launch, so if it is granted later, these SDKs do not
        // start until the process restarts.
        if (Constant.isAgree) {
            MobSDK.init(this)
            StatService.setAuthorizedState(this, true);
            StatService.start(this)
        }
        //设置SmartRefreshLayout的多主题色
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setPrimaryColorsId(R.color.white, R.color.theme)
            ClassicsHeader(context)
        }
        //设置 SmartRefreshLayout 全局默认页脚创建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout -> ClassicsFooter(context).setDrawableSize(16f) }

        // Both callback bodies are empty, so the outcome of X5 initialization is not acted on
        // here.
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
                // x5內核初始化完成的回调
            }

            override fun onCoreInitFinished() {}
        }
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)

    }

    public companion object {
        lateinit var app: AppApplication
    }

}
