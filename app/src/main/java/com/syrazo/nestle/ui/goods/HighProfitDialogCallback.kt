/*
 * Takes the remark typed in the dialog and submits it through requestData._refreshData. With it
 * goes a one-element JSON array holding the goods' goodsId and controlRuleId.
 */
package com.syrazo.nestle.ui.goods

import org.json.JSONArray
import org.json.JSONObject

class HighProfitDialogCallback(private val activity:GoodsDetailActivity) : (String) -> Unit {
	override fun invoke(msg: String) {
		val list = JSONArray()
		val obj = JSONObject()
		obj.put("goodsId",activity.data?.goodsId)
		obj.put("ruleId",activity.data?.controlRuleId)
		list.put(obj)
		activity.requestData._refreshData("list" to list, "remark" to msg)
	}
}
