/*
 * Loads the pre-order for ConfirmOrderActivity and pushes the result into the activity's state and
 * views. On error it keeps the base handling and adds a toast. On success it stores the data,
 * fills the goods adapter, takes the trade mode from the first item, and shows tax and the goods
 * total. It then toggles the price-change, auth, activity and coupon sections. Next it either
 * loads the default address or, when one is cached, prices the order. On the first load only, it
 * also requests coupons and discounts.
 */
package com.belravex.store.ui.order

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.entity.order.PreOrderEntity
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.widget.dialog.ProtocolDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles

class PreOrderLoadingHelper(val activity: ConfirmOrderActivity, view: View, data: LoadData<PreOrderEntity>) : LoadingHelper<PreOrderEntity>(view, data) {
    override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<PreOrderEntity>?, isAPIError: Boolean, error_message: String?) {
        super.__onError(errorView, request, data, isAPIError, error_message)
        activity.showToast(error_message)
    }

    override fun __onComplete(request: HttpRequest, result: IHttpResult<PreOrderEntity>) {
        activity.data = result.data
        activity.adapter._setItemToUpdate(result.data.goodsList)
        // The trade mode comes only from the first goods item and is null for an empty list; in
        // the when below, null falls to the else branch.
        activity.tradeMode = result.data.goodsList.firstOrNull()?.tradeMode
        // The tax line appears for every trade mode except "0" and "3", which clear it to an empty
        // string.
        if (activity.tradeMode != "0" && activity.tradeMode != "3") {
            activity.findViewById<TextView>(R.id.tv_tax).text = "( 含税: ¥${result.data.goodsList.firstOrNull()?.totalTax} )"
        } else {
            activity.findViewById<TextView>(R.id.tv_tax).text = ""
        }

        // The total sums goodsAmount plus totalTax over all items, e.g. items of 10 + 1.3 and 5 +
        // 0.65 give ¥16.95.
        var priceWithTax = 0.0
        for (item in result.data.goodsList) {
            priceWithTax += _Doubles.toDouble(item.goodsAmount) + _Doubles.toDouble(item.totalTax)
        }
        activity.findViewById<TextView>(R.id.tv_goodsPrice).text = "¥${_Doubles.toFormat2Decimals(priceWithTax)}"

        // 调价售卖详细信息
        if (activity.isShareBuy == 1) {
            activity.findViewById<LinearLayout>(R.id.layout_modify).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_change).text =
                result.data.goodsList.firstOrNull()?.newGoodsAmountWithTax
            activity.findViewById<TextView>(R.id.tv_change).setOnClickListener(PriceEditClickListener(this, result))
        } else {
            activity.findViewById<LinearLayout>(R.id.layout_modify).visibility = View.GONE
        }

        when(activity.tradeMode ?: "") {
            "3" -> {
                activity.findViewById<LinearLayout>(R.id.layout_auth).visibility = View.VISIBLE
                // Auth data is fetched only when nothing is cached, so repeat completions reuse
                // it.
                if (!activity.authData._hasCache()) activity.authData._refreshData()
            }
            else -> {
                activity.findViewById<LinearLayout>(R.id.layout_auth).visibility = View.GONE
            }
        }

        // 获取地址信息
        if (!activity.defaultAddressData._hasCache())
            activity.defaultAddressData._refreshData()
        else
            activity.calcPrice()

        // 分享购买时不显示活动和优惠券信息
        if (activity.isShareBuy == 0) {
            activity.findViewById<LinearLayout>(R.id.layout_active).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.VISIBLE
        } else {
            activity.findViewById<LinearLayout>(R.id.layout_active).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.GONE
        }

        // 去请求活动相关信息
        if (activity.isFirst) {
            // Cleared before the requests, so later completions skip the dialog and the coupon and
            // discount requests.
            activity.isFirst = false
            // 显示用户消费协议
            if (activity.isShareBuy == 1 || activity.tradeMode == "3") {
                ProtocolDialog(activity).apply {
                    setType("user_consumption_protocol")
                }.show()
            }
            // Both requests send the same goods JSON and share-buy flag, and report back through
            // callbacks that hold this helper.
            activity.couponData._refreshDataWithExtra(
                CouponStatusCallback(this),
                "goodsList"  to activity.getGoodsJsonParameter(),
                "isShareBuy" to activity.isShareBuy)
            activity.discountData._refreshDataWithExtra(
                ActiveStatusCallback(this),
                "goodsList"  to activity.getGoodsJsonParameter(),
                "isShareBuy" to activity.isShareBuy)
        }
    }
}
