/*
 * Shows each list entry as a tab labelled with its toString(), keeping the selection in a
 * Ref.ObjectRef that the caller shares; a tap stores the tapped item there and redraws every row.
 */
package com.syrazo.nestle.tools

import android.widget.TextView
import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlin.jvm.internal.Ref

class TabSelectAdapter(data: MutableList<*>, private val currentItem: Ref.ObjectRef<Any?>) :
    _BaseRecyclerAdapter<Any>(R.layout.item_list_tab_select4, data as MutableList<Any>) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Any?) {
        holder.getView<TextView>(R.id.tv_name).text = item.toString()
        // The check uses ==, so several equal items in the list all show as selected.
        holder.getView<TextView>(R.id.tv_name).isSelected = currentItem.element == item
        holder.getView<TextView>(R.id.tv_name).setOnClickListener {
            // Tapping the tab that is already selected returns early, without a redraw.
            if (currentItem.element == item) return@setOnClickListener
            currentItem.element = item
            notifyDataSetChanged()
        }
    }
}
