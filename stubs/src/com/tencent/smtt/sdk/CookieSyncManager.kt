// Stand-in for the X5 web core's CookieSyncManager (com.tencent.smtt.sdk): hands on to android.webkit.CookieSyncManager.
package com.tencent.smtt.sdk

import android.content.Context

@Suppress("DEPRECATION")
class CookieSyncManager private constructor(private val manager: android.webkit.CookieSyncManager) {

    companion object {
        @JvmStatic
        fun createInstance(context: Context): CookieSyncManager =
            CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context))
    }
}
