/*
 * Sends a price change of the chosen type and value for the shown goods only, with one id in
 * goodsIds and allSelected false.
 */
package com.syrazo.nestle.ui.goods

import org.json.JSONArray

class PriceChangeDialogCallback(private val activity:GoodsDetailActivity) : (Int, String) -> Unit {
	override fun invoke(type: Int,value:String) {
		val list = JSONArray()
		list.put(activity.data?.goodsId)
		activity.modifyPriceData._refreshData("allSelected" to false, "goodsIds" to list, "priceType" to type, "priceValue" to value)
	}
}
