package com.syrazo.nestle.ui.goods

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

/**
 * 商品标签adapter
 */
internal class GoodsTagAdapter : _BaseRecyclerAdapter<GoodsInfoEntity.Labels>(R.layout.item_list_goods_tag) {
	/**
	 * Writes each label's text into tv_name. A null item sets null text, which a TextView shows as
	 * empty.
	 */
	override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: GoodsInfoEntity.Labels?) {
		(holder.getView(com.melvozo.business.R.id.tv_name) as TextView).text = s?.label
	}
}
