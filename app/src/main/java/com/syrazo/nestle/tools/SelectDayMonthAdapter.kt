/*
 * Binds each string of the list to the tv_name text of an item_list_select_date row, appending 月
 * and zero-padding the first nine rows.
 */
package com.syrazo.nestle.tools

import android.widget.TextView
import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class SelectDayMonthAdapter(list: List<String>) :
    _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
        // The padding depends on row position, not on the item: position 0 holding "1" shows
        // "01月", and position 9 holding "10" shows "10月".
        if (position < 9) {
            holder.getView<TextView>(R.id.tv_name).text = "0${item}月"
        } else {
            holder.getView<TextView>(R.id.tv_name).text = "${item}月"
        }
    }

}
