/*
 * Shows after-sale attachments grouped by attachmentType. onCreate parses the required "data"
 * extra, a JSON array, into list. initView then groups the attachments and builds nested adapters:
 * one outer row per type, titled with that group's first attachmentName, and inside it a grid of
 * images. Tapping an image opens PhotoViewActivity with that image's index and the paths of its
 * group.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.OrderAfterDetailEntity
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_order_after_photos.*
import org.jetbrains.anko.startActivity

class OrderAfterSalePhotoActivity : BaseActivity() {

    private lateinit var list: List<OrderAfterDetailEntity.Attachment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_photos)
        // The !! throws if the activity was started without a "data" extra.
        val data = intent?.getStringExtra("data")!!
        // An explicit ArrayList<Attachment> type is built because generic types are erased at
        // runtime. The !! throws if the JSON is the literal null.
        list = Gson().fromJson<List<OrderAfterDetailEntity.Attachment>>(data,
                `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, OrderAfterDetailEntity.Attachment::class.java))!!
        initView()
    }

    private fun initView() {
        // LinkedHashMap keeps the order in which types are first seen. For example, types A, B, A
        // give the groups [A1, A2] and [B1].
        val map = LinkedHashMap<String, MutableList<OrderAfterDetailEntity.Attachment>>()
        list.forEach {
            if (map[it.attachmentType] == null) {
                map[it.attachmentType] = ArrayList()
            }
            map[it.attachmentType]!!.add(it)
        }

        recyclerView.adapter = object : BaseRecyclerAdapter<List<OrderAfterDetailEntity.Attachment>>(R.layout.item_list_order_after_photos, map.map { it.value }) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: List<OrderAfterDetailEntity.Attachment>) {
                // first() cannot find an empty group, because a group is only created when an
                // attachment is added to it.
                viewHolder.getView<TextView>(R.id.tv_name).text = s.first().attachmentName
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderAfterDetailEntity.Attachment>(R.layout.item_grid_img, s) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s2: OrderAfterDetailEntity.Attachment) {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                .load(s2.path)
                                .into(holder.getView<ImageView>(R.id.iv_image))
                        holder.rootView.setOnClickListener {
                            // position is the inner adapter's position, and listData resolves to
                            // the inner adapter's list. The viewer therefore gets only this
                            // group's paths, with position indexing into them.
                            startActivity<PhotoViewActivity>("FDSAF" to position, "data" to listData.map { it.path })
                        }
                    }
                }
            }

        }
    }
}
