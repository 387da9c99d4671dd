/*
 * Pages through one zone's cover images inside a ZoneAdapter row. Each page loads its address with
 * a gray placeholder and opens that zone's GoodsSetActivity when tapped. The list is null when the
 * zone has no cover string, and the extras come from the entity shared by every page.
 */
package com.syrazo.nestle.ui.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.HomeZoneEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsSetActivity
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.kotlin.Intents

class ZoneImageAdapter(val homeFragment: HomeFragment, val entity: HomeZoneEntity, list: List<String>?): _BasePagerAdapter<String>(R.layout.item_page_image, list) {

    override fun bindViewHolder(holder: _ViewsHolder, p1: Int, s: String) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(ivImage)
                .load(s.refererUrl())
                .error(R.color.bg_gray)
                .placeholder(R.color.bg_gray)
                .fallback(R.color.bg_gray)
                .into(ivImage)
        // Every page sends the same groupId, raw cover string and adName whatever its position, so
        // a tap on any image matches a tap on the zone row itself.
        holder.getView<ImageView>(R.id.iv_image).setOnClickListener { Intents.internalStartActivity(homeFragment, GoodsSetActivity::class.java,
            arrayOf("EXTRA-ID" to entity.groupId, "SFSAFAFS" to entity.adFrontCoverImage, android.content.Intent.EXTRA_TITLE to entity.adName)) }
    }
}
