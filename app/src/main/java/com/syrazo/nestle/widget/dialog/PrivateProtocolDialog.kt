/*
 * Non-cancelable dialog that shows the privacy-policy article, fetching article id "2" at
 * construction and rendering its HTML content in a WebView. When the response arrives, the article
 * title replaces the default title, and refreshTitle rebuilds the header and the tappable
 * agreement line from it. Confirm requires the iv_select toggle to be selected; it then sets the
 * agreement flags in Constant and runs _app.initAgreePrivate only the first time isAgreePrivate
 * flips. Cancel dismisses the dialog and, when isMust is true, exits the app through
 * SystemExitManager.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle._app
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.toast

/**
 * 隐私协议
 */
class PrivateProtocolDialog(private val curActivity: Activity, var isMust: Boolean = true) : BaseDialog(curActivity), View.OnClickListener {

    /**
     * Shared by the header, the agreement link, the confirm toast and the WebActivity extras;
     * refreshTitle must run after it changes.
     */
    var title = "个人信息保护政策"

    init {
        setContentView(R.layout.dialog_protocol_private)

        initView()
        // The request starts at construction time, not when the dialog is shown, so the content
        // may already be loaded on first display.
        initRequest()
    }

    private fun initRequest() {
        val data = LoadData<ArticleEntity>(Api.ArticleInfo, curActivity)
        data._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById<WebView>(R.id.webView), data) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // With no data in the result, the WebView and the title are left unchanged.
                result.data?.let {
                    // The viewport pins the scale at 1.0, and the word-break rules wrap long
                    // unbroken text inside the narrow dialog width.
                    val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>html{" +
                        "word-break: break-all; word-wrap:break-word; } body{ color: #666666; } p{ line-height: 1.5; }" +
                        "</style></head><body style=\"margin:0;padding:0\">${result.data.content}</body></html>"
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                    title = it.title
                    refreshTitle()
                }
            }
        })
        // Same id as the "EXTRA-ID" extra in refreshTitle, so the full-page view opens the same
        // article.
        data._refreshData("id" to "2")
    }

    private fun initView() {
        _setBackgroundColor(Color.TRANSPARENT)
        // Back and outside taps cannot close the dialog, so it only leaves through the cancel or
        // confirm buttons.
        setCancelable(false)

        findViewById<ImageView>(R.id.iv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        findViewById<WebView>(R.id.webView).settings.defaultFontSize = 12
        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
        // Shows the default title until the article response replaces it.
        refreshTitle()
    }

    fun refreshTitle() {
        findViewById<TextView>(R.id.tv_title).text = "请仔细阅读$title"
        findViewById<TextView>(R.id.tv_select).text =
            _Span.newSpan("勾选此处即表示您阅读并同意")
                .append("《$title》")
                .setOnClickListener(findViewById<TextView>(R.id.tv_select)) {
                    // Only the span segment holding the bracketed title is clickable, and it opens
                    // WebActivity with the current title.
                    Intents.internalStartActivity(
                        curActivity,
                        WebActivity::class.java,
                        arrayOf("ASDA" to "article", "android.intent.extra.TITLE" to title, "EXTRA-ID" to "2")
                    )
                }
                .setTextColor(context.resources.getColor(R.color.theme))
                .build()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_select -> {
                // Tapping inverts the selected state; confirm reads this state as the agreement
                // checkbox.
                findViewById<ImageView>(R.id.iv_select).setSelected(!findViewById<ImageView>(R.id.iv_select).isSelected)
            }
            R.id.tv_cancel -> {
                dismiss()
                if (isMust) SystemExitManager.exitSystem()
            }
            R.id.tv_confirm -> {
                if (!findViewById<ImageView>(R.id.iv_select).isSelected) {
                    curActivity.toast("需阅读并同意$title")
                    return
                }
                // agreePrivate2 is set on every confirm, while the isAgreePrivate guard limits
                // initAgreePrivate to the call that switches the flag from false to true.
                Constant.agreePrivate2 = true
                if (!Constant.isAgreePrivate) {
                    Constant.isAgreePrivate = true
                    _app.initAgreePrivate()
                }
                dismiss()
            }
        }
    }
}
