/*
 * Shows an after-sale order's attachments as titled sections, one per attachment type, each
 * holding a grid of images. onCreate parses a JSON array from an intent extra into list, then
 * initView groups it and builds nested adapters. The outer adapter binds one group per row, and
 * each row gets its own inner adapter over that group's images. Tapping an image opens
 * PhotoViewActivity with the tapped index and the paths taken from listData.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldOrderAfterDetailEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents

class OrderAfterSalePhotoActivity : BaseActivity() {

    /**
     * Assigned once in onCreate before initView reads it; reading it earlier throws an
     * uninitialized-property exception.
     */
    private lateinit var list: List<OldOrderAfterDetailEntity.Attachment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_after_photos)
        // The first !! crashes on a missing extra, and the second crashes on a blank extra or a
        // JSON null. The parameterized type asks Gson for an ArrayList of Attachment, so elements
        // are built as Attachment objects.
        list = intent?.getStringExtra("SFSAFAFS")!!.takeIf { it.isNotBlank() }?.let {
            Gson().fromJson<List<OldOrderAfterDetailEntity.Attachment>>(
                it,
                `$Gson$Types`.newParameterizedTypeWithOwner(
                    null,
                    ArrayList::class.java,
                    OldOrderAfterDetailEntity.Attachment::class.java
                )
            )
        }!!
        initView()
    }

    private fun initView() {
        // Group attachments by type, keeping the order in which types first appear
        val groups = LinkedHashMap<Any?, MutableList<OldOrderAfterDetailEntity.Attachment>>()
        list.forEach {
            // LinkedHashMap accepts a null key, so attachments whose attachmentType is null form
            // one group of their own.
            if (groups[it.attachmentType] == null) {
                groups[it.attachmentType] = mutableListOf()
            }
            groups[it.attachmentType]!!.add(it)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object :
            _BaseRecyclerAdapter<List<OldOrderAfterDetailEntity.Attachment>>(
                R.layout.item_list_old_order_after_photos,
                groups.values.toList()
            ) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: List<OldOrderAfterDetailEntity.Attachment>,
            ) {
                // A group is only created when its first item is added, so first() cannot throw
                // here. The header shows the first attachment's name.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.first().attachmentName
                holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<OldOrderAfterDetailEntity.Attachment>(
                        R.layout.item_grid_image,
                        s
                    ) {
                        override fun bindViewHolder(
                            holder: _ViewHolder,
                            position: Int,
                            item: OldOrderAfterDetailEntity.Attachment,
                        ) {
                            val iv_image = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                            Glide.with(iv_image).load(item.path?.refererUrl())
                                .into(iv_image)
                            holder.rootView.setOnClickListener {
                                Intents.internalStartActivity(
                                    this@OrderAfterSalePhotoActivity,
                                    PhotoViewActivity::class.java,
                                    arrayOf(
                                        "ASDFASDFASF" to position,
                                        "SFSAFAFS" to listData.map { it.path },
                                    )
                                )
                            }
                        }
                    }
            }
        }
    }
}
