/*
 * Shows brands from Api.BrandList in a grid, one cover image per cell, loaded with Glide. Tapping
 * a cell opens BrandDetailActivity with the brand's goodsBrandCode. As in the other list screens,
 * the adapter is built before the request because SimpleListRequestListener needs it.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.BrandListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlinx.android.synthetic.main.activity_brand.*

import org.jetbrains.anko.startActivity

class BrandActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<BrandListEntity.Item>
    private lateinit var loadData: LoadData<BrandListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand)
        // initRequest reads the lateinit adapter, so this order is required.
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<BrandListEntity.Item>(R.layout.item_grid_brand) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: BrandListEntity.Item) {
                val iv = holder.getView<ImageView>(R.id.iv_image)

                val logoPng = item.coverImage
                // Glide.with(iv) ties the load to the view's lifecycle. Loading into a reused view
                // replaces the request left by the row it showed before.
                Glide.with(iv).load(logoPng)
                    .into(iv)


                // The listener is set again on every bind so it captures the brand now shown, not
                // the one the holder held before.
                holder.rootView.setOnClickListener {
                    // The receiving screen has to read the brand code under this same "EXTRA-ID"
                    // key.
                    startActivity<BrandDetailActivity>(
                        "EXTRA-ID" to item.goodsBrandCode
                    )
                }
            }
        }
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.BrandList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

}
