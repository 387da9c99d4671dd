/*
 * Binds goods reviews into the detail page's horizontal preview. Each row shows the reviewer's
 * avatar cropped round with a half-dp grey border, then the name, star score and text, and the
 * last shown row hides its trailing spacer.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.view.View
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
import kotlin.math.min

class ReviewHorizontalAdapter(list: List<GoodsInfoEntity.GoodsReview>?) :
    _BaseRecyclerAdapter<GoodsInfoEntity.GoodsReview>(R.layout.item_list_goods_detail_comment, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: GoodsInfoEntity.GoodsReview) {
        val headerImage = holder.getView<ImageView>(com.melvozo.business.R.id.iv_header)
        val closeColor = Color.parseColor("#D9D9D9")
        // With memberImages null, Glide gets null and shows the fallback header; the placeholder
        // and a failed load show the same default drawable.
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
        // itemCount is the capped count, so with five reviews position 2 counts as last and hides
        // v_empty; the else branch is needed because holders are reused.
        if (position == itemCount - 1) {
            holder.getView<View>(R.id.v_empty).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.v_empty).visibility = View.VISIBLE
        }
    }

    // Only the first three reviews are shown in the preview.
    override fun getItemCount(): Int {
        // With two reviews this gives 2, and with none it gives 0.
        return min(3, super.getItemCount())
    }
}
