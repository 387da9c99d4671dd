/*
 * After an add-to-cart request completes, the screen reloads its cart count badge and shows a
 * success toast; the parent listener handles the progress.
 */
package com.syrazo.nestle.ui.goods

import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class ShopCarAddListener(private val activity:GoodsDetailActivity) : SimpleProgressRequestListener<Void>(activity) {
	override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
		activity.countData._refreshData()
		activity.showToast("加入购物车成功")
	}

}
