/*
 * Binds a list of rebate rules to rows inflated from item_list_dialog_rebate, filling two text
 * views per row; the base adapter creates the holders and calls bindViewHolder for each position.
 */
package com.syrazo.nestle.tools

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsRebateEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class GoodsRebateAdapter(list: List<GoodsRebateEntity>) :
    _BaseRecyclerAdapter<GoodsRebateEntity>(R.layout.item_list_dialog_rebate, list) {
    /**
     * Shows each rule's name and description exactly as received.
     */
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsRebateEntity) {
        holder.getView<TextView>(R.id.tv_name).text = item.ruleName
        holder.getView<TextView>(R.id.tv_desc).text = item.ruleDesc
    }
}
