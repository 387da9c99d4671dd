/*
 * Shows an HTML string passed in the "data" extra inside a WebView, under a title taken from
 * Intent.EXTRA_TITLE. JavaScript is enabled and a bridge object is exposed to the page as "zt".
 * Once the page finishes loading, a script is injected that makes every image clickable. A click
 * calls back through the bridge into JavascriptInterface.openImage, which opens PhotoViewActivity
 * with that image's address.
 */
package com.belravex.store.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

import org.jetbrains.anko.startActivity

class WebContentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // A missing intent or title extra leaves the title bar empty instead of failing.
        tv_titleBar_title.text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""
        val data = intent?.getStringExtra("data") ?: ""
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        // The name "zt" has to match the window.zt reference in the script injected from
        // onPageFinished, or image clicks reach nothing.
        webView.addJavascriptInterface(JavascriptInterface(this), "zt")
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The script walks the img elements present at that moment and sets an onclick on
                // each that passes this.src to the bridge, so images added later by the page get
                // no handler.
                webView.loadUrl(
                    "javascript:(function(){"
                            + "var objs = document.getElementsByTagName(\"img\"); "
                            + "for(var i=0;i<objs.length;i++)  " + "{"
                            + "    objs[i].onclick=function()" + "      {"
                            + "          window." + "zt.openImage" + "(this.src);"
                            + "      }" + "  }" + "})()"
                )
            }
        }
    }

    /**
     * Only methods carrying the JavascriptInterface annotation are callable from page script on
     * current Android versions.
     */
    class JavascriptInterface(val context: Context) {
        @android.webkit.JavascriptInterface
        fun openImage(url: String) {
            // The single URL is wrapped in a one-element ArrayList under the "data" extra.
            context.startActivity<PhotoViewActivity>(
                "data" to arrayListOf(url)
            )
        }
    }
}
