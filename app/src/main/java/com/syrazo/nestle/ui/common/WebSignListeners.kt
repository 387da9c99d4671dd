package com.syrazo.nestle.ui.common

import android.app.Activity
import android.webkit.WebView
import com.google.gson.Gson
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** The updated agreement is signed: the caller is told and the screen closes. */
class SignRequestListener(private val activity: WebSignActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/**
 * The agreement to sign, shown as WebActivity shows an article: state "2" opens its url, state "1"
 * renders its HTML content.
 */
class AgreementArticleListener(loadData: LoadData<Any>, private val activity: WebSignActivity, private val webView: WebView) :
    LoadingHelper<Any>(webView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Any>) {
        val json = Gson().toJsonTree(result.data)
        if (json.isJsonObject) {
            val obj = json.asJsonObject
            when (obj.get("state")?.asString) {
                "2" -> obj.get("url")?.asString?.let { webView.loadUrl(it) }
                "1" -> webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">${obj.get("content")?.asString}</body></html>", "text/html", "UTF-8", null)
            }
        }
    }
}
