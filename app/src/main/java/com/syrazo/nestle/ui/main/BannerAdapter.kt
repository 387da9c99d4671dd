/*
 * Shows each banner advert as one pager page, loading its cover image into the page and handing a
 * tap on that image to the advert's own clickAdvert with the tapped view.
 */
package com.syrazo.nestle.ui.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BasePagerAdapter

class BannerAdapter(list: List<HomeEntity.BannerAdvert>): _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image, list) {

    override fun bindViewHolder(holder: _ViewsHolder, p1: Int, s: HomeEntity.BannerAdvert) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        // The gray colour fills the page while loading, after a failed load and when the safe call
        // yields null because adFrontCoverImage is missing.
        Glide.with(ivImage)
                .load(s.adFrontCoverImage?.refererUrl())
                .error(R.color.bg_gray)
                .placeholder(R.color.bg_gray)
                .fallback(R.color.bg_gray)
                .into(ivImage)
        holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
            s.clickAdvert(it)
        }
    }
}
