/*
 * Opens the web page whose URL arrives in the "data" extra, under the EXTRA_TITLE title.
 * JavaScript is enabled and the page is fitted to the screen width.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        tv_titleBar_title.text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""

        val url = intent?.getStringExtra("data") ?: ""


        // WebView 的设置项
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true

        // A missing or whitespace-only URL is never loaded, and the WebView stays empty.
        if (!url.isBlank()) {
            webView.loadUrl(url)
        }
    }
}
