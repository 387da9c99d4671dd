/*
 * Opens the customer-service page in a WebView. It also requests an optional advert, which is
 * shown above the page only if the server returns one. The two requests run independently.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._WebView

/**
 * Online customer service: the chat page (Constant.SERVICE_LINK) in a WebView, with the query
 * the caller hands in "SFSAFAFS" (e.g. card_info=… or custom_field_1=…) appended, and the
 * customer-service advert above it when there is one.
 */
class KefuActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kefu)
        findViewById<TextView>(R.id.tv_titleBar_title).text = "在线客服"
        val webView = findViewById<WebView>(R.id.webView)
        // JavaScript and DOM storage are both enabled for the chat page.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = _WebView._WebViewClient()
        val extra = intent?.getStringExtra("SFSAFAFS")
        // A null or blank extra loads the link unchanged. Otherwise the extra is joined with an
        // ampersand. For example, "card_info=x" gives SERVICE_LINK&card_info=x.
        webView.loadUrl(if (extra.isNullOrBlank()) Constant.SERVICE_LINK else "${Constant.SERVICE_LINK}&$extra")

        // The data type is nullable because the server may return no advert.
        LoadData<HomeEntity.BannerAdvert?>(Api.KefuAdv, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<HomeEntity.BannerAdvert?>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity.BannerAdvert?>) {
                    // A null advert returns early, so iv_adv keeps the visibility set in the
                    // layout.
                    val adv = result.data ?: return
                    val image = findViewById<ImageView>(R.id.iv_adv)
                    image.visibility = View.VISIBLE
                    Glide.with(image).load(adv.adFrontCoverImage.refererUrl()).into(image)
                    // The tap is handed to the advert's own clickAdvert handler.
                    image.setOnClickListener { adv.clickAdvert(it) }
                }
            })
            _refreshData()
        }
    }
}
