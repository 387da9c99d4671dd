/*
 * When the goods share request completes, its WxGoodsEntity goes straight to
 * DialogUtils.showShareGoods on the detail screen; the parent listener handles the progress while
 * it runs.
 */
package com.syrazo.nestle.ui.goods

import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class WxQrListener(private val activity: GoodsDetailActivity) :
    SimpleProgressRequestListener<WxGoodsEntity>(activity) {

    override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
        DialogUtils.showShareGoods(activity, result.data)
    }
}
