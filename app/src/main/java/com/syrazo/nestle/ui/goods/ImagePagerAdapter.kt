/*
 * Pager adapter over a list of image addresses. Each page passes its address through refererUrl
 * and has Glide load it into the page's iv_image; a null entry hands Glide a null model.
 */
package com.syrazo.nestle.ui.goods

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BasePagerAdapter

class ImagePagerAdapter(list: List<String>?) : _BasePagerAdapter<String>(R.layout.item_page_image, list) {

    override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, data: String?) {
        val image = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
        Glide.with(image).load(data?.let { refererUrl(it) }).into(image)
    }
}
