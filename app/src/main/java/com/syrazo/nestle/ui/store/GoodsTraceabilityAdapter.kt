/*
 * Binds each outbound goods traceability record to a list row that shows the material name, how
 * many traceability codes it has and every code.
 */
package com.syrazo.nestle.ui.store

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class GoodsTraceabilityAdapter(list: List<OutboundInfoEntity.GoodsTraceability>) :
    _BaseRecyclerAdapter<OutboundInfoEntity.GoodsTraceability>(R.layout.item_list_outbound_code, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, entity: OutboundInfoEntity.GoodsTraceability) {
        holder.getView<TextView>(R.id.tv_name).text = entity.materialName
        // With two traceability codes the count reads "*2".
        holder.getView<TextView>(R.id.tv_count).text = "*${entity.traceabilityCode.size}"
        // Codes ["A","B"] render as 【A】 and 【B】 on two separate lines.
        holder.getView<TextView>(R.id.tv_code).text = entity.traceabilityCode.joinToString("\n") { "【${it}】" }
    }
}
