/*
 * Shows a list of cover images for control goods, loaded from Api.ControlGoods through LoadData
 * and SimpleListRequestListener. Tapping an image starts GoodsControlDetailActivity with the
 * item's code under Constant.EXTRA_STRING_ID. onCreate builds the adapter before the request,
 * because the listener is given that adapter.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.goods.ControlGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_goods_control.*
import org.jetbrains.anko.startActivity

class GoodsControlActivity : BaseActivity() {

    private lateinit var loadData: LoadData<ControlGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<ControlGoodsEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_control)
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<ControlGoodsEntity.Item>(R.layout.item_list_goods_control) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ControlGoodsEntity.Item) {
                // Each row binds only the cover image, with no placeholder or error drawable.
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this)
                            .load(s.coverImage)
                            .into(this)
                }
                holder.rootView.setOnClickListener {
                    // The item's code is passed under Constant.EXTRA_STRING_ID, the same key
                    // GoodsCommentActivity reads its code from.
                    startActivity<GoodsControlDetailActivity>(Constant.EXTRA_STRING_ID to s.code)
                }
            }

        }
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        // The adapter must already be set by initView, because the listener is created with it.
        loadData = LoadData(Api.ControlGoods, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        // The refresh sends no parameters, so the whole list comes from the endpoint without a
        // filter.
        loadData._refreshData()
    }

}
