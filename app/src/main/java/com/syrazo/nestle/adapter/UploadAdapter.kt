/*
 * Shows a grid of image strings with a trailing add tile, present only while fewer than max images
 * are held. The add tile occupies position listData.size and has view type 0. Tapping it calls the
 * subclass hook onSelectPhoto. Each image tile loads its string through Glide, opens
 * PhotoViewActivity with just that image, and has a remove control.
 */
package com.syrazo.nestle.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.melvozo.business.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents

abstract class UploadAdapter(
    val max: Int = Int.MAX_VALUE,
    source: MutableList<String> = mutableListOf()
) : _BaseRecyclerAdapter<String>(source) {


    /**
     * Position listData.size is the add slot, which has no backing string, so null is returned
     * rather than reading past the list.
     */
    override fun getItem(position: Int): String? {
        if (listData.size == position) {
            return null
        }
        return super.getItem(position)
    }

    override fun __getItemViewType(position: Int): Int {
        if (listData.size == position) {
            return 0
        }
        return 1
    }

    /**
     * For example, max 3 with 2 images gives 3 items, the last being the add slot; with 3 images
     * it gives 3 items and no add slot.
     */
    override fun getItemCount(): Int {
        return if (listData.size < max) listData.size + 1 else listData.size
    }

    override fun getLayoutResource(viewType: Int): Int {

        return if (viewType == 0)
            getDefaultLayoutRes()
        else
            getDefaultPreLayoutRes()
    }

    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: String?) {
        // View type 0 is the add slot: the whole tile hands image picking to the subclass.
        if (__getItemViewType(p1) == 0) {
            holder.rootView.setOnClickListener { onSelectPhoto() }
        } else {
            holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(s?.refererUrl()).into(it) }
            holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                Intents.internalStartActivity(
                    it.context, PhotoViewActivity::class.java,
                    arrayOf("SFSAFAFS" to arrayListOf(s))
                )
            }
            // Removal is keyed on the string s, not on the adapter position.
            holder.getView<View>(com.syrazo.nestle.R.id.tv_remove).setOnClickListener {
                _removeItemToUpdate(s)
            }
        }
    }

    abstract fun onSelectPhoto()

    open fun getDefaultLayoutRes(): Int {
        return com.syrazo.nestle.R.layout.layout_upload_image
    }

    open fun getDefaultPreLayoutRes(): Int {
        return com.syrazo.nestle.R.layout.layout_upload_image_pre
    }
}
