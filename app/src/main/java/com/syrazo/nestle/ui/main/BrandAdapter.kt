/*
 * Binds the home page brand list: each row shows the brand icon with rounded corners and the
 * brand's display name, and a tap opens BrandGoodsActivity from homeFragment for that brand.
 */
package com.syrazo.nestle.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.BrandGoodsActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.toJsonString

class BrandAdapter(list: List<BrandEntity>, private val homeFragment: HomeFragment): _BaseRecyclerAdapter<BrandEntity>(R.layout.item_list_home_brand, list) {

    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: BrandEntity) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        // Centre-crop runs before rounding, so the 12 dp corners are cut from the already cropped
        // image rather than from the original bounds.
        Glide.with(ivImage)
                .load(s.iconUrl?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(12)))))
                .into(ivImage)
        holder.getView<TextView>(R.id.tv_name).text = s.appletShowName
        // Only the final row hides its spacer, so with five brands position 4 hides it. Both
        // branches are needed because a recycled row keeps the visibility from its last bind.
        if (p1 == itemCount-1) {
            holder.getView<View>(R.id.view_space).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.view_space).visibility = View.VISIBLE
        }
        // The brand id goes under EXTRA-ID and the whole entity, serialised with toJsonString,
        // goes under SFSAFAFS.
        holder.rootView.setOnClickListener {
            Intents.internalStartActivity(homeFragment, BrandGoodsActivity::class.java, arrayOf("EXTRA-ID" to s.brandId, "SFSAFAFS" to s.toJsonString()))
        }
    }
}
