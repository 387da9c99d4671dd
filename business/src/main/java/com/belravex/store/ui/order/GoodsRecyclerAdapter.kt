/*
 * Binds each pre-order goods item to one row of the order list. The thumbnail is loaded with
 * Glide, and the name, price, attributes and quantity are set as text. The layout id comes from
 * the constructor, so that layout must contain every view id read here.
 */
package com.belravex.store.ui.order

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.melvozo.business.R
import com.belravex.store.entity.order.PreOrderEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class GoodsRecyclerAdapter(viewId: Int) : _BaseRecyclerAdapter<PreOrderEntity.Goods>(viewId) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PreOrderEntity.Goods) {
        with(holder.getView<ImageView>(R.id.iv_image)) {
            Glide.with(this).load(s.thumbImgUrl).into(this)
        }
        with(holder.getView<TextView>(R.id.tv_name)) {
            text = s.goodsNameSale
        }
        with(holder.getView<TextView>(R.id.tv_price)) {
            text = "¥${s.finalPrice}"
        }
        // With no expiry date the attribute line is just the spec name; otherwise expiry X and
        // spec S show as "X | S".
        if (s.expiryDate.isNullOrBlank()) {
            with(holder.getView<TextView>(R.id.tv_attr)) {
                text = "${s.specName}"
            }
        } else {
            with(holder.getView<TextView>(R.id.tv_attr)) {
                text = "${s.expiryDate} | ${s.specName}"
            }
        }
        with(holder.getView<TextView>(R.id.tv_count)) {
            text = "x${s.specQty}"
        }
    }

}
