/*
 * Shows the server's cart count as a badge. A null or "0" answer hides it with INVISIBLE, which
 * keeps its layout space, and any other string is shown as sent.
 */
package com.syrazo.nestle.ui.goods

import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class ShopCarCountListener(private val activity: GoodsDetailActivity) : SimpleRequestListener<String>() {

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String>) {
        // Only the exact string "0" hides the badge, so "00" or an empty string would still be
        // shown.
        if ((result.data ?: "0") == "0") {
            activity.findViewById<_TextView>(R.id.tv_count).visibility = View.INVISIBLE
        } else {
            activity.findViewById<_TextView>(R.id.tv_count).visibility = View.VISIBLE
            activity.findViewById<_TextView>(R.id.tv_count).text = result.data
        }
    }
}
