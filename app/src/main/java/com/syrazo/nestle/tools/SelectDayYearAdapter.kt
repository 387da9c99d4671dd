/*
 * Shows each string of the list, unchanged, as the tv_name text of an item_list_select_date row; a
 * null item leaves the text empty.
 */
package com.syrazo.nestle.tools

import android.widget.TextView
import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectDayYearAdapter(list: List<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
        holder.getView<TextView>(R.id.tv_name).text = item
    }
}
