/*
 * Renders selectable group tabs, where a tap marks that tab, rebinds every row and asks
 * homeFragment.goodsData to reload with the tab's groupId.
 */
package com.syrazo.nestle.ui.main

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsMallGroupEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class TabAdapter(list: MutableList<GoodsMallGroupEntity>, val homeFragment: HomeFragment): _BaseRecyclerAdapter<GoodsMallGroupEntity>(R.layout.item_list_home_tab, list){

    /**
     * Starts at 0, so the first tab shows as selected before any tap.
     */
    private var selectIndex = 0

    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: GoodsMallGroupEntity) {
        holder.getView<TextView>(R.id.tv_name).text = s.showName
        holder.rootView.isSelected = (selectIndex == p1)
        holder.rootView.setOnClickListener {
            selectIndex = p1
            // Rebinding all rows is what clears the selected state of the tab picked before.
            notifyDataSetChanged()
            homeFragment.goodsData._refreshData("groupId" to s.groupId)
        }
    }
}
