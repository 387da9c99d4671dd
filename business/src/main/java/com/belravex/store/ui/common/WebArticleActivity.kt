/*
 * Fetches an article through Api.Article using the value from the "data" extra and renders its
 * HTML content in the WebView. A LoadingHelper bound to the WebView and to loadData is attached as
 * the listener before the request starts. When the request completes, __onComplete wraps the
 * article body with an image-scaling style and a fixed-scale viewport tag before loading it.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.os.Bundle
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls
import kotlinx.android.synthetic.main.activity_web.*

class WebArticleActivity : BaseActivity() {

    // Created in onCreate before the listener is set or any request is made.
    private lateinit var loadData: LoadData<ArticleEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        tv_titleBar_title.text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""

        val id = intent?.getStringExtra("data")

        // WebView 的设置项
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptEnabled = true

        loadData = LoadData(Api.Article, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(webView, loadData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // A null base URL loads the HTML without a site origin. The CSS rule scales every
                // image to the full column width with automatic height. The viewport tag fixes the
                // scale at 1.0, so the page cannot be zoomed.
                webView.loadDataWithBaseURL(null, _Htmls.addHtmlHead(
                        result.data.content,
                        "img { height: auto; width: auto; width:100%;}",
                        "",
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"
                ), "text/html", "utf-8", null)
            }

        })
        // The id is sent under the "identify" key and is null when the extra is absent.
        loadData._refreshData(
                "identify" to id
        )
    }
}
