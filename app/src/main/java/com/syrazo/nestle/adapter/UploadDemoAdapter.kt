/*
 * Lays out a demo tile at position 0, the held images at positions 1 to n, and an add tile at n +
 * 1 while n is below max. Every adapter position is shifted by one against the list: getItem reads
 * position - 1, and the image viewer receives p1 - 1 as its index. The demo tile shows
 * demoDrawableRes. The viewer takes strings, so the drawable is passed to it as a resource Uri.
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
import com.zhusx.core.utils._Uris
import com.zhusx.kotlin.Intents

abstract class UploadDemoAdapter(
    val max: Int = Int.MAX_VALUE,
    val demoDrawableRes: Int,
    source: MutableList<String> = mutableListOf()
) : _BaseRecyclerAdapter<String>(source) {


    /**
     * Both the demo slot at 0 and the add slot past listData.size return null; any other position
     * maps to list index position - 1.
     */
    override fun getItem(position: Int): String? {
        if (position == 0) {
            return null
        } else if (position > listData.size) {
            return null
        }
        return super.getItem(position - 1)
    }

    override fun getLayoutResource(viewType: Int): Int {

        // View type 1 is the demo tile, 2 the add tile and 0 an image tile.
        return when (viewType) {
            1 -> com.syrazo.nestle.R.layout.layout_upload_image_demo
            2 -> com.syrazo.nestle.R.layout.layout_upload_image
            else -> com.syrazo.nestle.R.layout.layout_upload_image_pre
        }
    }

    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: String?) {
        when (__getItemViewType(p1)) {
            1 -> {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(demoDrawableRes)
                holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                    // The viewer is given a single-item list holding the drawable's resource Uri
                    // as a string, so the demo opens like an uploaded image.
                    Intents.internalStartActivity(
                        it.context, PhotoViewActivity::class.java,
                        arrayOf(
                            "SFSAFAFS" to arrayListOf(
                                _Uris.fromResource(it.context, demoDrawableRes).toString()
                            )
                        )
                    )
                }
            }
            2 -> {
                holder.rootView.setOnClickListener { onSelectPhoto() }
            }
            0 -> {
                holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(s?.refererUrl()).into(it) }
                holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                    Intents.internalStartActivity(
                        it.context, PhotoViewActivity::class.java,
                        arrayOf("SFSAFAFS" to getListData(), "ASDFASDFASF" to p1 - 1)
                    )
                }
                holder.getView<View>(com.syrazo.nestle.R.id.tv_remove).setOnClickListener {
                    _removeItemToUpdate(s)
                }
            }
        }
    }

    abstract fun onSelectPhoto()

    override fun __getItemViewType(position: Int): Int {
        if (position == 0) {
            return 1
        } else if (position == getListData().size + 1) {
            return 2
        }
        return 0
    }

    override fun getItemCount(): Int {
        // For example, with max 2: one image gives 3 items (demo, image, add), and two images also
        // give 3 items (demo and both images, no add).
        return if (getListData().size < max) getListData().size + 2 else getListData().size + 1
    }
}
