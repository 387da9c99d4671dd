/*
 * Shows a list of reviews for one goods item, fetched from the goods comment list API with the
 * item ID read from the launching intent. onCreate builds the adapter first, then creates the
 * request, attaches a loading listener that gets the refresh layout, the request and the adapter,
 * sets the ID as a parameter and triggers a refresh. Each review row shows an avatar, name, date,
 * trimmed text, rating and an optional nested grid of photos; tapping a photo opens a full-screen
 * viewer at that photo.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.glide.CircleCropBorder
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.Intents
import com.syrazo.nestle.ui.common.PhotoViewActivity

class GoodsCommentListActivity : BaseActivity() {

    private lateinit var id: String
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsCommentListEntity.Item>
    private lateinit var loadData: LoadData<GoodsCommentListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_list)
        // The launching intent must carry an "EXTRA-ID" string; if it is missing, !! throws a
        // NullPointerException and onCreate fails.
        id = intent?.getStringExtra("EXTRA-ID")!!
        // initView must run before initRequest, because initRequest passes the lateinit adapter to
        // the loading listener; reversing them would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsCommentList, this)
        loadData._setOnLoadingListener(GoodsCommentListLoadingListener(this, findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        loadData._setRequestParams("retailGoodsId" to id)
        // The request parameter is set on the line above, before this refresh is triggered.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GoodsCommentListEntity.Item>(R.layout.item_list_comment) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCommentListEntity.Item) {
                holder.getView<ImageView>(com.melvozo.business.R.id.iv_header).also {
                    // Gives the circular avatar a 0.5dp light gray ring; error, placeholder and
                    // fallback share one gray default, so a null image URL (Glide's fallback case)
                    // and a failed load look the same.
                    val strokeColor = Color.parseColor("#D9D9D9")
                    Glide.with(it)
                            .load(s.memberImages?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5f), strokeColor)).error(R.drawable.ic_default_circle_gray_header)
                                    .placeholder(R.drawable.ic_default_circle_gray_header).fallback(R.drawable.ic_default_circle_gray_header))
                            .into(it)
                }

                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.memberName
                holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = s.createTime

                // trim removes leading and trailing whitespace; null content leaves the view
                // empty.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = s.reviewsContent?.trim()

                holder.getView<RatingBar>(R.id.ratingBar).rating = s.score

                // A null or empty image string hides the nested grid; because rows are recycled,
                // both branches set visibility explicitly.
                if (s.reviewsImages.isNullOrEmpty()) {
                    holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).visibility = View.GONE
                } else {
                    holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).visibility = View.VISIBLE
                    // Images may be separated by "," or ";"; a single image has no separator
                    var list = s.reviewsImages?.let {
                        // Commas are checked first, so "a.jpg,b.jpg" gives two URLs, and
                        // "a.jpg;b.jpg" splits only because it has no comma.
                        when {
                            it.contains(",") -> it.split(",")
                            it.contains(";") -> it.split(";")
                            else -> arrayListOf(it)
                        }
                    }
                    // A new inner adapter is built on every bind, so a recycled row never keeps
                    // the previous review's photos.
                    holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_image, list) {
                        override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: String?) {
                            holder2.getView<ImageView>(com.melvozo.business.R.id.iv_image).also {
                                Glide.with(it)
                                        .load(s2?.refererUrl())
                                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))).error(R.drawable.round_gray_8_bg)
                                                .placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg))
                                        .into(it)
                            }
                            holder2.getView<ImageView>(com.melvozo.business.R.id.iv_image).setOnClickListener {
                                // Passes the tapped index and the whole URL list, so the viewer
                                // can open at the photo that was tapped, e.g. index 1 of
                                // ["a.jpg","b.jpg"].
                                Intents.internalStartActivity(this@GoodsCommentListActivity, PhotoViewActivity::class.java, arrayOf("ASDFASDFASF" to position2, "SFSAFAFS" to list))
                            }
                        }
                    }
                }
            }

            // This layout appears in place of rows when the adapter has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
