/*
 * Binds each payment method from the pay preview into a selectable row, and keeps the chosen
 * method in the owning OrderPayActivity. Each bind sets the name, a hint under it and an icon
 * chosen by the method's id. Tapping a row writes its id into activity.payType and rebinds the
 * whole list, so only the row whose id matches shows as selected. Binding the row with id 7 also
 * hands its first detail to activity.quickPay, so that field is filled only once that row has been
 * bound.
 */
package com.syrazo.nestle.ui.order

import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.PayPreviewEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class OrderPayPaymentAdapter(private val activity: OrderPayActivity) : _BaseRecyclerAdapter<PayPreviewEntity.Payment>(R.layout.item_list_payment) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PayPreviewEntity.Payment) {
        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.paymentName
        // Every branch sets the hint's visibility because holders are recycled and would otherwise
        // keep the previous row's state.
        if (s.id == "1") {
            holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).visibility = View.VISIBLE
            // Only the first detail is shown; with no details the hint stays visible with whatever
            // text the view already had.
            val detail = s.details?.firstOrNull()
            detail?.let {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).text = "银行账户名称：${it.accountName}\n" +
                        "银行账号：${it.accountNumber}\n" +
                        "银行：${it.bankName}"
            }
        } else if (s.id == "7") {
            holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).visibility = View.GONE
            val detail = s.details?.firstOrNull()
            detail?.let {
                activity.quickPay = it
                if (it.bankType == "1") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).visibility = View.VISIBLE
                    // takeLast(4) shows at most the last four characters: a code ending in 6789
                    // shows as (6789), and a code shorter than four shows whole.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).text = "${it.bankName}储蓄卡(${it.bankAccountCode.takeLast(4)})"
                } else if (it.bankType == "2") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).visibility = View.VISIBLE
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).text = "${it.bankName}信用卡(${it.bankAccountCode.takeLast(4)})"
                } else {
                    // Visibility is not changed here, so the hint stays GONE as set at the start
                    // of this branch.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).text = "${it.bankName}(${it.bankAccountCode.takeLast(4)})"
                }
            }
        } else {
            holder.getView<TextView>(com.melvozo.business.R.id.tv_hint).visibility = View.GONE
        }
        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).isSelected = activity.payType == s.id
        // Ids outside 1 to 7 get no drawable call, so a recycled view keeps the previous row's
        // icons.
        when (s.id) {
            "1" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_xx, 0, R.drawable.select_check, 0)
            "2" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_df, 0, R.drawable.select_check, 0)
            "3" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_wx, 0, R.drawable.select_check, 0)
            "4" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_zj, 0, R.drawable.select_check, 0)
            "5" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_zfb, 0, R.drawable.select_check, 0)
            "6" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_wx, 0, R.drawable.select_check, 0)
            "7" -> holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_kj, 0, R.drawable.select_check, 0)
        }
        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setOnClickListener {
            activity.payType = s.id
            // A full refresh is needed so the previously selected row is rebound and loses its
            // selected state.
            this.notifyDataSetChanged()
        }
    }
}
