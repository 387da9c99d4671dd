/*
 * Loads a signing page in a WebView from the URL passed under "SFSAFAFS" and waits for the page to
 * call back. The page calls android.onFinishPage(), which sets RESULT_OK and closes the screen, so
 * the caller sees success only through that call.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.core.widget.view._WebView

class BankAccountSignActivity : BaseActivity() {
    private lateinit var signUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_sign)

        // The !! throws if the extra is missing, so callers must supply it.
        signUrl = intent?.getStringExtra("SFSAFAFS")!!

        initView()

    }

    private fun initView() {
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = _WebView._WebViewClient()
        // The page sees this object as "android", and it can call only the methods marked
        // @JavascriptInterface.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(AndroidInterface(this@BankAccountSignActivity), "android")
        findViewById<WebView>(R.id.webView).loadUrl(signUrl)
    }

    class AndroidInterface(val activity: BaseActivity) {
        @JavascriptInterface
        fun onFinishPage() {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
