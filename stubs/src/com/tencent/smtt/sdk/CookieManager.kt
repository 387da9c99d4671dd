// Stand-in for the X5 web core's CookieManager (com.tencent.smtt.sdk): hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk

import android.webkit.ValueCallback

class CookieManager private constructor(private val manager: android.webkit.CookieManager) {

    fun removeSessionCookies(callback: ValueCallback<Boolean>?) = manager.removeSessionCookies(callback)

    @Suppress("DEPRECATION")
    fun removeAllCookie() = manager.removeAllCookie()

    fun flush() = manager.flush()

    companion object {
        @JvmStatic
        fun getInstance(): CookieManager = CookieManager(android.webkit.CookieManager.getInstance())
    }
}
