/*
 * Lists the comments on one sale item, whose code comes from the intent under
 * Constant.EXTRA_STRING_ID. Pages are loaded from Api.GoodsComment through LoadData and
 * SimpleListRequestListener. Each row shows a round avatar, the name after
 * _Strings.hideMiddleText, the date, the text and a nested grid of that comment's pictures.
 * Tapping a picture starts PhotoViewActivity with the picture's index and all of that comment's
 * picture URLs. onCreate reads the code, then builds the adapter, then starts the request, which
 * needs both.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.goods.GoodsCommentEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Strings

import kotlinx.android.synthetic.main.activity_goods_comment.*
import org.jetbrains.anko.startActivity

class GoodsCommentActivity : BaseActivity() {

    private lateinit var loadData: LoadData<GoodsCommentEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsCommentEntity.Item>
    /**
     * This is set once in onCreate and sent as goodsCodeSale on every refresh.
     */
    private lateinit var goodsCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment)
        goodsCode = intent.getStringExtra(Constant.EXTRA_STRING_ID)
        initView()
        // initRequest must follow initView, because the listener is created with the lateinit
        // adapter.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsComment, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData("goodsCodeSale" to goodsCode)
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<GoodsCommentEntity.Item>(R.layout.item_list_goods_comment) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: GoodsCommentEntity.Item) {
                // The avatar is cropped to a circle, and the same default drawable is shown while
                // loading and when loading fails.
                viewHolder.getView<ImageView>(R.id.iv_header).apply {
                    Glide.with(this)
                            .load(s.commentHeadImg)
                            .apply(RequestOptions.bitmapTransform(CircleCrop())
                                    .error(R.drawable.ic_default_header)
                                    .placeholder(R.drawable.ic_default_header))
                            .into(this)
                }
                viewHolder.getView<TextView>(R.id.tv_name).text = _Strings.hideMiddleText(s.commentName, 1, 1)
                viewHolder.getView<TextView>(R.id.tv_date).text = s.createTime
                viewHolder.getView<TextView>(R.id.tv_message).text = s.content
                // A fresh inner adapter is built on every bind from this comment's own picture
                // list. Its item is named s2 so the outer comment s stays reachable in the click
                // handler.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsCommentEntity.GoodsCommentPictureVO>(R.layout.item_grid_img, s.goodsCommentPictureVOList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s2: GoodsCommentEntity.GoodsCommentPictureVO) {
                        holder.getView<ImageView>(R.id.iv_image).apply {
                            Glide.with(this).load(s2.url).into(this)
                        }
                        holder.rootView.setOnClickListener {
                            // Here position is the picture's index within this comment, not the
                            // comment row. The full URL list is mapped from s, so the viewer gets
                            // every picture of the same comment.
                            startActivity<PhotoViewActivity>("FDSAF" to position, "data" to s.goodsCommentPictureVOList.map { picture -> picture.url })
                        }
                    }
                }
            }

            // The adapter supplies layout_empty as its empty layout resource.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }
        recyclerView.adapter = adapter
    }


}
