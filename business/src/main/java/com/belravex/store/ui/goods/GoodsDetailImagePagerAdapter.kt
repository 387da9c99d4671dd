/*
 * Pager adapter that loads each image URL with Glide into the page's android.R.id.icon view.
 */
package com.belravex.store.ui.goods

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.zhusx.core.adapter._BasePagerAdapter

class GoodsDetailImagePagerAdapter(private val data: GoodsDetailEntity, layoutResId: Int, data1: MutableList<String>?)
    : _BasePagerAdapter<String>(layoutResId, data1) {
    override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String?) {
        // Every page layout must contain a view with the platform id android.R.id.icon.
        val imageView = holder.getView<ImageView>(android.R.id.icon)
        Glide.with(imageView)
                .load(item)
                .into(imageView)
    }
}
