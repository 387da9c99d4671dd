/*
 * Recycler adapter that shows each string item in the row's tv_name view.
 */
package com.belravex.store.ui.goods

import android.widget.TextView

import com.melvozo.business.R
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class GoodsDetailNameAdapter(private val data: GoodsDetailEntity, layoutResId: Int, data1: MutableList<String>?)
    : _BaseRecyclerAdapter<String>(layoutResId, data1) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
        // A null item sets null on the TextView, so the row is left with no text.
        holder.getView<TextView>(R.id.tv_name).text = item
    }
}
