/*
 * Reuses the shared web layout, sets the title bar text, and points its WebView at
 * Constant.SERVICE_LINK when the screen is created.
 */
package com.belravex.store.ui.more

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity

/**
 * 在线客服: the customer service chat page (Constant.SERVICE_LINK) in a WebView.
 */
class ServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.tv_titleBar_title).text = "在线客服"
        findViewById<WebView>(R.id.webView).run {
            // JavaScript is enabled before loadUrl, so the page's scripts can run from the first
            // load.
            settings.javaScriptEnabled = true
            loadUrl(Constant.SERVICE_LINK)
        }
    }
}
