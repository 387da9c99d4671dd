package com.syrazo.nestle.ui.goods

import android.webkit.WebViewClient

/**
 * The goods description's web client: links open inside the description's WebView.
 */
class GoodsWebViewClient : WebViewClient()
