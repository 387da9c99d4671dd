/*
 * Lets the user change the goods price on the pre-order screen. A click opens a decimal input
 * dialog prefilled with the first goods line's current amount. The confirmed value goes into a
 * JSON goods list that also carries each line's coupon and activity ids and its batch and spec
 * fields. That list is passed to refreshDataForExtra together with isShareBuy. The block given to
 * it writes the value back to the first goods line and to the tv_change label.
 */
package com.belravex.store.ui.order

import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.entity.order.PreOrderEntity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.interfaces.IHttpResult
import org.json.JSONArray
import org.json.JSONObject

class PriceEditClickListener(
    private val listener: PreOrderLoadingHelper,
    private val result: IHttpResult<PreOrderEntity>
) : View.OnClickListener {
    override fun onClick(v: View) {
        DialogUtils.showInputDecimalsDialog(
            listener.activity,
            "请输入",
            result.data.goodsList.firstOrNull()?.newGoodsAmountWithTax
        ) { value ->
            val goodsArray = JSONArray()
            // goods code -> coupon id
            val bounds = linkedMapOf<String, Any?>()
            // Goods codes are mapped to coupon ids; if several coupons list the same code, the
            // later one wins, because the map entry is overwritten.
            listener.activity.boundList?.forEach { bonus ->
                bonus.suitableGoodsCodeSaleList.forEach { bounds[it] = bonus.id }
            }
            // goods code -> activity id
            val activities = linkedMapOf<String, Any?>()
            listener.activity.activeList?.forEach { activity ->
                activity.suitableGoodsCodeSaleList.forEach { activities[it] = activity.id }
            }
            // One object is built per goods line; with org.json, putting a null value removes the
            // key, so a line with no matching coupon or activity simply has no bonusId or
            // activityId.
            listener.activity.data?.goodsList?.forEach { goods ->
                val goodsObject = JSONObject()
                goodsObject.put("bonusId", bounds[goods.goodsCodeSale])
                goodsObject.put("activityId", activities[goods.goodsCodeSale])
                goodsObject.put("goodsCodeSale", goods.goodsCodeSale)
                // Blank input sends isModifiedPrice "0" and no new amount. Input such as "12.50"
                // sends "1" with newGoodsAmountWithTax "12.50", and that same value goes on every
                // goods line.
                if (value.isBlank()) {
                    goodsObject.put("isModifiedPrice", "0")
                } else {
                    goodsObject.put("isModifiedPrice", "1")
                    goodsObject.put("newGoodsAmountWithTax", value)
                }
                goodsObject.put("saleBatchNo", goods.saleBatchNo)
                goodsObject.put("spec", goods.spec)
                goodsObject.put("specQty", goods.specQty)
                goodsArray.put(goodsObject)
            }
            // The goods array is passed as a JSONArray object, not a string, together with the
            // current isShareBuy flag.
            listener.activity.loadData.refreshDataForExtra(
                "isShareBuy" to listener.activity.isShareBuy,
                "goodsList" to goodsArray
            ) {
                // The raw input is stored even when blank, so the next dialog is prefilled with
                // the value last entered.
                result.data.goodsList.firstOrNull()?.newGoodsAmountWithTax = value
                listener.activity.findViewById<TextView>(R.id.tv_change).text = value
            }
        }
    }
}
