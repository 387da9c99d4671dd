/*
 * Once the remove request completes, sets favorite of the screen's loaded goods to "0" and
 * deselects tv_collect. The button is deselected even when data is null.
 */
package com.syrazo.nestle.ui.goods

import com.syrazo.nestle.R
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class CollectRemoveListener(private val activity:GoodsDetailActivity) : SimpleProgressRequestListener<Void>(activity) {
	override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
		activity.data?.favorite = "0"
		activity.findViewById<_TextView>(R.id.tv_collect).setSelected(false)
	}
}
