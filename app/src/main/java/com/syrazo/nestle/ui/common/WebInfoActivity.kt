/*
 * Loads one message by id through a LoadData request and, when it completes, shows the returned
 * title in the title bar and renders the returned HTML content in the WebView.
 */
package com.syrazo.nestle.ui.common

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleMsgEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * One message-center message (id in "EXTRA-ID"): its title in the title bar, its HTML content
 * fitted to the screen width.
 */
class WebInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_info)
        val webView = findViewById<WebView>(R.id.webView)
        val loadData = LoadData<ArticleMsgEntity>(Api.ArticleMsgInfo, this)
        // The listener is attached before _refreshData runs, so the completion callback is in
        // place before the request starts.
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleMsgEntity>(webView, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMsgEntity>) {
                // If result.data is null, the title is set to null, and a TextView shows null as
                // empty text.
                findViewById<TextView>(R.id.tv_titleBar_title).text = result.data?.title
                // The viewport meta fixes the zoom at 1.0, and the img style caps images at the
                // screen width; null content renders an empty body.
                webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body style=\"margin:0;padding:0\">${result.data?.content ?: ""}</body></html>", "text/html", "UTF-8", null)
            }
        })
        // If the EXTRA-ID extra is missing, the pair carries null as the id.
        loadData._refreshData("id" to intent?.getStringExtra("EXTRA-ID"))
    }
}
