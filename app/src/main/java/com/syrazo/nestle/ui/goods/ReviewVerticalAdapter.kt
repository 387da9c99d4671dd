/*
 * Binds the whole goods review list, one item per review with no cap, into
 * item_list_goods_detail_comment2. Each item shows the reviewer's avatar cropped round with a
 * half-dp grey border, the name, the star score and the review text.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.glide.CircleCropBorder

/**
 * The list here is non-null, unlike the horizontal adapter's.
 */
class ReviewVerticalAdapter(list: List<GoodsInfoEntity.GoodsReview>) :
    _BaseRecyclerAdapter<GoodsInfoEntity.GoodsReview>(R.layout.item_list_goods_detail_comment2, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: GoodsInfoEntity.GoodsReview) {
        val headerImage = holder.getView<ImageView>(com.melvozo.business.R.id.iv_header)
        val closeColor = Color.parseColor("#D9D9D9")
        // A null memberImages passes null to Glide, which then shows the fallback header; loading
        // and failure show the same default drawable, so a reused row shows it while its new
        // avatar loads.
        Glide.with(headerImage).load(data.memberImages?.let { refererUrl(it) })
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCropBorder(
                        _Views.dip2px(0.5f), closeColor
                    )
                ).error(R.drawable.ic_default_circle_gray_header)
                    .placeholder(R.drawable.ic_default_circle_gray_header)
                    .fallback(R.drawable.ic_default_circle_gray_header)
            )
            .into(headerImage)
        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = data.memberName
        holder.getView<RatingBar>(R.id.ratingBar).rating = data.score
        holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = data.reviewsContent
    }
}
