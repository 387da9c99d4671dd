/*
 * Shows a readme text, fetched from the server, inside a web view. onCreate enables JavaScript on
 * the web view and then starts one request through LoadData. A LoadingHelper bound to the
 * layout_context container handles the loading display. When the request completes, initData wraps
 * the returned textReadme in a minimal HTML page and loads it into the same web view.
 */
package com.syrazo.nestle.ui.ai

import android.os.Bundle
import android.widget.LinearLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.DigitalVideoReadmeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._WebView

class AiDigitalReadmeActivity : BaseActivity() {

    /**
     * Assigned in initRequest, which onCreate calls, so it must not be read before onCreate has
     * run.
     */
    private lateinit var loadData: LoadData<DigitalVideoReadmeEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digital_readme)
        initView()
        initRequest()
    }

    private fun initView() {
        val webView = findViewById<_WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
    }

    private fun initRequest() {
        loadData = LoadData(Api.DigitalVideoReadme, this)
        // The listener is attached before _refreshData below, so the result of the first load goes
        // to this helper and on to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<DigitalVideoReadmeEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<DigitalVideoReadmeEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    private fun initData(data: DigitalVideoReadmeEntity) {
        val readmeContent = data.textReadme
        val webView = findViewById<_WebView>(R.id.webView)
        // textReadme is inserted as raw markup, not escaped. Equal minimum and maximum scale keep
        // the page at 1.0, so it can't be zoomed. Zero body margin and padding let the content
        // reach the edges.
        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">$readmeContent</body></html>"
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

}
