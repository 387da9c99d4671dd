/*
 * Binds each coupon of a goods' coupon list to a row that shows its rule text and the amount it
 * takes off.
 */
package com.syrazo.nestle.tools

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import java.text.DecimalFormat

/**
 *  优惠适配器
 */
class CouponAdapter(list: MutableList<GoodsInfoEntity.CouponItem>?) :
    _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_order_hint_coupon, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsInfoEntity.CouponItem) {
        // A non-blank actRule is shown as is; only a blank one makes the text from the minimum and
        // the discount.
        if (item.actRule.isNullOrBlank()) {
            val orderMoneyMin = item.orderMoneyMin
            // DecimalFormat("0.##") drops trailing zeros, so "100.00" shows as 100 and "9.50" as
            // 9.5; a blank value shows nothing.
            val minText = if (orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(orderMoneyMin))
            val discountMoney = item.discountMoney
            val discountText = if (discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(discountMoney))
            // Types "1" and "11" read discountMoney as money off; any other type reads it as a
            // rate.
            if (item.couponType == "1" || item.couponType == "11") {
                holder.getView<TextView>(R.id.tv_name).text = "满${minText}元减${discountText}元"
            } else {
                holder.getView<TextView>(R.id.tv_name).text = "满${minText}元打${discountText}折"
            }
        } else {
            holder.getView<TextView>(R.id.tv_name).text = item.actRule
        }
        // discount is printed unformatted, so a value of 5.00 shows as -¥5.00.
        holder.getView<TextView>(R.id.tv_price).text = "-¥${item.discount}"
    }
}
