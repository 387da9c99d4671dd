/*
 * Shows a non-cancelable agreement dialog whose body is an article fetched from the server and
 * rendered in a WebView. The constructor builds the views, wires the buttons, and attaches a
 * loader whose completion writes the article HTML into the WebView. Nothing is fetched until
 * setType is called. setType picks the title, the agreement wording and the article identifier,
 * then starts the request. The selected state of tv_check serves as the user's agreement flag that
 * gates the confirm button.
 */
package com.belravex.store.widget.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.webkit.WebSettings
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.ui.common.WebArticleActivity
import com.zhusx.core.app._BaseDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls
import com.zhusx.core.utils._Span
import kotlinx.android.synthetic.main.dialog_protocol.*
import org.jetbrains.anko.startActivity

class ProtocolDialog(activity: BaseActivity) : _BaseDialog(activity) {
    private lateinit var loadData: LoadData<ArticleEntity>

    init {
        setContentView(R.layout.dialog_protocol)
        _setBackgroundColor(Color.TRANSPARENT)
        // With back-press and outside-touch dismissal disabled, the dialog can only be left
        // through the cancel, close or confirm controls.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        tv_check.setOnClickListener { tv_check.isSelected = !tv_check.isSelected }
        // Cancel finishes the whole host activity, not just this dialog.
        tv_cancel.setOnClickListener { activity.finish() }
        iv_close.setOnClickListener { dismiss() }
        // Confirm closes the dialog only when tv_check is selected; otherwise it shows a toast and
        // the dialog stays open.
        tv_confirm.setOnClickListener {
            if (!tv_check.isSelected) {
                activity.showToast("请阅读并同意协议内容")
                return@setOnClickListener
            }
            dismiss()
        }

        loadData = LoadData(Api.Article, activity)
        // The LoadingHelper is given the WebView and this same loadData; its completion callback
        // replaces the page content on each successful load.
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(webView, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // The article body is wrapped with a head whose CSS stretches images to full width
                // and a viewport meta that fixes the scale at 1.0; the base URL is null.
                webView.loadDataWithBaseURL(null,
                        _Htmls.addHtmlHead(result.data.content,
                                "img { height: auto; width: auto; width:100%;}", "",
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"),
                        "text/html", "utf-8", null)
            }
        })
    }

    fun setType(type: String) {
        // Any type not listed below leaves the dialog untouched and loads nothing.
        when (type) {
            "realname_certification_explain" -> {
                tv_title.text = "身份证实名认证信息"
                tv_cancel.visibility = android.view.View.GONE
                // tv_check is preselected and then hidden, so confirm dismisses at once; the close
                // icon replaces the cancel button.
                tv_check.isSelected = true
                tv_check.visibility = android.view.View.GONE
                iv_close.visibility = android.view.View.VISIBLE
                loadData._refreshData("identify" to type)
            }
            "account_service_protocol" -> {
                tv_title.text = "账户网签用户服务协议"
                tv_check.text = _Span.newSpan("勾选此处即表示您阅读并同意")
                        .append("《账户网签用户服务协议》").setOnClickListener(tv_check, android.view.View.OnClickListener {
                            activity.startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "账户网签用户服务协议", "data" to type)
                        }).setTextColor(Color.parseColor("#FF8989")).build()
                loadData._refreshData("identify" to type)
            }
            "user_consumption_protocol" -> {
                tv_title.text = "跨境商品消费者告知书"
                tv_check.text = _Span.newSpan("勾选此处即表示您阅读并同意")
                        .append("《跨境商品消费者告知书》").setOnClickListener(tv_check, android.view.View.OnClickListener {
                            activity.startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "跨境商品消费者告知书", "data" to type)
                        }).setTextColor(Color.parseColor("#FF8989")).build()
                loadData._refreshData("identify" to type)
            }
        }
    }
}
