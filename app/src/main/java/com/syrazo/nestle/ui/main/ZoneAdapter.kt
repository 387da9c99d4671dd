/*
 * Binds home page zone rows. Each row holds an image pager fed by ZoneImageAdapter and up to three
 * goods slots. The zone's cover string is split into image addresses for the pager. Its first
 * three goods fill fixed slots that open GoodsDetailActivity, while a tap elsewhere on the row
 * opens GoodsSetActivity for the whole zone. Every view's visibility is set on both paths, so
 * recycled rows never keep state from an earlier zone.
 */
package com.syrazo.nestle.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.HomeZoneEntity
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.goods.GoodsSetActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.getItemOrNull

class ZoneAdapter(list: List<HomeZoneEntity>, private val homeFragment: HomeFragment): _BaseRecyclerAdapter<HomeZoneEntity>(R.layout.item_list_home_group, list) {

    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: HomeZoneEntity) {
        // The divider is hidden only under the last zone row, so with three zones only position 2
        // hides it.
        if (p1 == itemCount-1) {
            holder.getView<View>(R.id.view).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.view).visibility = View.VISIBLE
        }
        val viewPager = holder.getView<ViewPager>(R.id.viewPager)
        // cover images may be a comma- or semicolon-separated list
        val images = s.adFrontCoverImage?.run {
            // Comma is tested first, so "a,b;c" becomes "a" and "b;c". A string with neither
            // separator becomes a one-item list, and a null cover leaves images null.
            if (this.contains(",")) split(",")
            else if (this.contains(";")) split(";")
            else arrayListOf(this)
        }
        // A fresh pager adapter is built on every bind, so a recycled row always pages through its
        // current zone's images.
        viewPager.adapter = ZoneImageAdapter(homeFragment, s, images)

        // Index 0 fills slot 1, and a zone with fewer goods gets null here and hides the slot.
        // Slots 2 and 3 repeat this pattern with indexes 1 and 2, and goods past the third are not
        // shown.
        val g1 = s.goodsList.getItemOrNull(0)
        if (g1 == null) holder.getView<View>(R.id.layout_1).visibility = View.GONE
        else {
            holder.getView<View>(R.id.layout_1).visibility = View.VISIBLE
            val iv1 = holder.getView<ImageView>(R.id.iv_image1)

            Glide.with(iv1)
                    .load(g1.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                    .into(iv1)
            holder.getView<TextView>(R.id.tv_1).text = g1.goodsName
            // When nonBatch is "1", the fixed label at text size 12 replaces the price. Otherwise
            // the shown price is retail plus taxes, so 12.5 and 1.25 give "13.75" before
            // formatRMB(10) formats it.
            if (g1.nonBatch == "1") holder.getView<TextView>(R.id.tv_11).text = _Span.newSpan("补货中").setTextSize(12).build()
            else holder.getView<TextView>(R.id.tv_11).text = (g1.priceRetail.doubleValue()+g1.taxes.doubleValue()).toString().formatRMB(10)
            // This listener sits on the slot's own layout, so a tap there opens that item's detail
            // page with its goods id and batch id, and not the zone page.
            holder.getView<View>(R.id.layout_1).setOnClickListener {
                Intents.internalStartActivity(homeFragment, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to g1.goodsId, "EXTRA-SUB_ID" to g1.goodsBatchId))
            }
        }

        // The same rules as slot 1 apply here, using the second goods item and the layout_2 views.
        val g2 = s.goodsList.getItemOrNull(1)
        if (g2 == null) holder.getView<View>(R.id.layout_2).visibility = View.GONE
        else {
            holder.getView<View>(R.id.layout_2).visibility = View.VISIBLE
            val iv2 = holder.getView<ImageView>(R.id.iv_image2)

            Glide.with(iv2)
                    .load(g2.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                    .into(iv2)
            holder.getView<TextView>(R.id.tv_2).text = g2.goodsName
            if (g2.nonBatch == "1") holder.getView<TextView>(R.id.tv_22).text = _Span.newSpan("补货中").setTextSize(12).build()
            else holder.getView<TextView>(R.id.tv_22).text = (g2.priceRetail.doubleValue()+g2.taxes.doubleValue()).toString().formatRMB(10)
            holder.getView<View>(R.id.layout_2).setOnClickListener {
                Intents.internalStartActivity(homeFragment, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to g2.goodsId, "EXTRA-SUB_ID" to g2.goodsBatchId))
            }
        }

        // The same rules as slot 1 apply here, using the third goods item and the layout_3 views.
        val g3 = s.goodsList.getItemOrNull(2)
        if (g3 == null) holder.getView<View>(R.id.layout_3).visibility = View.GONE
        else {
            holder.getView<View>(R.id.layout_3).visibility = View.VISIBLE
            val iv3 = holder.getView<ImageView>(R.id.iv_image3)

            Glide.with(iv3)
                    .load(g3.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                    .into(iv3)
            holder.getView<TextView>(R.id.tv_3).text = g3.goodsName
            if (g3.nonBatch == "1") holder.getView<TextView>(R.id.tv_33).text = _Span.newSpan("补货中").setTextSize(12).build()
            else holder.getView<TextView>(R.id.tv_33).text = (g3.priceRetail.doubleValue() + g3.taxes.doubleValue()).toString().formatRMB(10)
            holder.getView<View>(R.id.layout_3).setOnClickListener {
                Intents.internalStartActivity(homeFragment, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to g3.goodsId, "EXTRA-SUB_ID" to g3.goodsBatchId))
            }
        }

        // This passes the raw, unsplit cover string under SFSAFAFS and adName as the title, the
        // same extras ZoneImageAdapter sends when a pager page is tapped.
        holder.rootView.setOnClickListener {
            Intents.internalStartActivity(homeFragment, GoodsSetActivity::class.java, arrayOf("EXTRA-ID" to s.groupId, "SFSAFAFS" to s.adFrontCoverImage, android.content.Intent.EXTRA_TITLE to s.adName))
        }

    }
}
