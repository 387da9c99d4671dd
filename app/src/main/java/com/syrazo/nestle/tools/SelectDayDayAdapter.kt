/*
 * Shows each string from the list as a day label, writing it into tv_name of the shared date-item
 * layout with the 日 suffix appended.
 */
package com.syrazo.nestle.tools

import android.widget.TextView
import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectDayDayAdapter(list: List<String>) :
    _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    /**
     * A null item shows as "null日", because the string template writes null as that text.
     */
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
        // No zero padding is added, so "5" shows as "5日".
        holder.getView<TextView>(R.id.tv_name).text = "${item}日"
    }
}
