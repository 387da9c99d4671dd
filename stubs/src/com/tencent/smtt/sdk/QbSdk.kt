// Stand-in for the X5 web core's QbSdk (com.tencent.smtt.sdk): no X5 core here, the system WebView
// (android.webkit) is used, so init reports at once that the core is ready and not X5.
package com.tencent.smtt.sdk

import android.content.Context

object QbSdk {

    interface PreInitCallback {
        fun onCoreInitFinished()
        fun onViewInitFinished(isX5Core: Boolean)
    }

    @JvmStatic
    fun initX5Environment(context: Context, callback: PreInitCallback?) {
        callback?.onCoreInitFinished()
        callback?.onViewInitFinished(false)
    }

    /** Settings for loading the X5 core, which isn't here: nothing to apply them to. */
    @JvmStatic
    fun initTbsSettings(map: Map<String, Any>) {
    }
}
