/*
 * Shows web content in a WebView and picks what to load from a mode string passed as an intent
 * extra. A plain URL or the shared agreementContent string is loaded at once. Article and material
 * modes instead fetch a record by id through LoadData and render it when the request completes.
 * HTML fragments are wrapped in a fixed page shell with a device-width viewport and zero body
 * margin. initView runs before any load, so JavaScript and the WebViewClient are set before the
 * first page starts.
 */
package com.syrazo.nestle.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleMaterialEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._WebView
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // These values are compared against the mode extra in onCreate, and an absent mode falls back
    // to MODE_WEB.
    companion object {
        const val MODE_WEB = "web"
        const val MODE_ARTICLE = "article"
        const val MODE_MATERIAL = "material"
        const val MODE_CONTENT = "content"

        /**
         * This static HTML body is read when the activity is created in MODE_CONTENT, so it has to
         * be assigned before the activity is started in that mode.
         */
        var agreementContent: String? = null
    }

    private lateinit var mode: String
    private var id: String? = null
    private var title: String? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // Mode, title and URL come from intent extras, and only the mode has a default.
        mode = intent?.getStringExtra("ASDA") ?: MODE_WEB
        title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        url = intent?.getStringExtra("SFSAFAFS")
        initView()
        when (mode) {
            MODE_WEB -> {
                if (!title.isNullOrBlank()) {
                    tv_titleBar_title.text = title
                }
                // A missing or blank URL is replaced by a fixed default address, which keeps the
                // non-null assertion below from failing.
                if (url.isNullOrBlank()) {
                    url = "https://www.baidu.com"
                }
                webView.loadUrl(url!!)
            }
            MODE_CONTENT -> {
                if (!title.isNullOrBlank()) {
                    tv_titleBar_title.text = title
                }
                webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">${agreementContent}</body></html>", "text/html", "UTF-8", null)
            }
            MODE_MATERIAL -> {
                if (!title.isNullOrBlank()) {
                    tv_titleBar_title.text = title
                }
                // The id is read only in the material and article modes; the other modes leave it
                // null.
                id = intent?.getStringExtra("EXTRA-ID")
                initMaterialRequest()
            }
            MODE_ARTICLE -> {
                id = intent?.getStringExtra("EXTRA-ID")
                // Without an intent title, the alternate bar stays visible until the article
                // response supplies a name.
                if (title.isNullOrBlank()) {
                    // No title given: switch to the alternative title bar
                    layout_title.visibility = View.GONE
                    layout_title2.visibility = View.VISIBLE
                } else {
                    tv_titleBar_title.text = title
                }
                initArticleRequest()
            }
        }
    }

    // Fetches the article by id and reads the untyped result through Gson as a JSON tree. If the
    // intent had no title, the normal title bar is restored and filled from the "name" field. A
    // "state" of "2" loads the "url" field as a page, and "1" wraps the "content" field as HTML.
    // Any other state, or a result that is not a JSON object, leaves the WebView unchanged.
    private fun initArticleRequest() {
        val articleInfo = LoadData<Any>(Api.ArticleInfo, this).apply {
            _setOnLoadingListener(object : LoadingHelper<Any>(webView, this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Any>) {
                    super.__onComplete(request, result)
                    var json = Gson().toJsonTree(result?.data)
                    if (json.isJsonObject) {
                        val json2 = json.asJsonObject
                        if (title.isNullOrBlank()) {
                            val realTitle = json2.get("name")?.asString
                            layout_title.visibility = View.VISIBLE
                            layout_title2.visibility = View.GONE
                            tv_titleBar_title.text = realTitle
                        }
                        val type = json2.get("state")?.asString
                        when (type) {
                            "2" -> {
                                val urls = json2.get("url")?.asString
                                webView.loadUrl(urls)
                            }
                            "1" -> {
                                val content = json2.get("content")?.asString
                                webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">${content}</body></html>", "text/html", "UTF-8", null)
                            }
                        }
                    }
                }
            })
        }
        articleInfo._refreshData(
            "id" to id
        )
    }

    // Fetches material by id. A contentType of "2" renders materialImages as a column of images,
    // and any other value wraps materialContent as HTML. A null data result loads nothing.
    private fun initMaterialRequest() {
        val materialRequest = LoadData<ArticleMaterialEntity>(Api.ArticleMaterialInfo, this).apply {
            _setOnLoadingListener(object : LoadingHelper<ArticleMaterialEntity>(webView, this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMaterialEntity>) {
                    result.data?.apply {
                        if (contentType == "2") {
                            // The img style caps each image at the page width while keeping its
                            // aspect ratio.
                            var content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body style=\"margin:0;padding:0\">"
                            materialImages?.apply {
                                // Image URLs may be separated by ',' or ';'
                                val urls = when {
                                    // A comma wins when both separators occur. For example,
                                    // "a.jpg,b.jpg" yields two img tags, and a string with neither
                                    // separator yields a single tag.
                                    contains(",") -> split(",")
                                    contains(";") -> split(";")
                                    else -> arrayListOf(this)
                                }
                                urls.forEach {
                                    content += "<img src=\"$it\">"
                                }
                            }
                            content += "</body></html>"
                            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
                        } else {
                            webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">$materialContent</body></html>", "text/html", "UTF-8", null)
                        }
                    }
                }
            })
        }
        materialRequest._refreshData(
            "id" to id
        )
    }

    private fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = _WebView._WebViewClient()
        // This turns off file access inside the WebView.
        webView.settings.allowFileAccess = false
    }

}
