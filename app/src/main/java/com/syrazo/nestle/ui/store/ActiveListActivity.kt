/*
 * Shows the list of activity adverts loaded from Api.ActiveAdv in a RecyclerView inside a
 * SmartRefreshLayout. initView builds the adapter first, and initRequest then hands the adapter,
 * the refresh layout and the loader itself to SimpleListRequestListener. initRequest starts the
 * first load with _refreshData. Each row shows the advert name and cover image and passes taps to
 * the entity's clickAdvert.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

/**
 * 活动中心
 */
class ActiveListActivity : BaseActivity() {
    /**
     * Assigned in initRequest. It is passed into its own listener so that list handling can reach
     * the loader.
     */
    private lateinit var loadData: LoadData<List<HomeEntity.BannerAdvert>>

    /** 列表数据 */
    private lateinit var adapter: _BaseRecyclerAdapter<HomeEntity.BannerAdvert>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_list)


        // initView must run first. initRequest reads the lateinit adapter, and reading it before
        // assignment throws UninitializedPropertyAccessException.
        initView()
        initRequest()
    }



    private fun initRequest() {
        loadData = LoadData(
            Api.ActiveAdv,
            this
        )
        // The listener gets the refresh layout, the loader and the adapter, so responses to this
        // loader are handed to the list handling in SimpleListRequestListener.
        loadData
            ._setOnLoadingListener(SimpleListRequestListener(
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            ))

        loadData._refreshData()
    }



    private fun initView() {
        /** adapter */
        adapter =
            object : _BaseRecyclerAdapter<HomeEntity.BannerAdvert>(R.layout.item_list_active) {
                // Fills the empty layout. The four drawable arguments are start, top, end and
                // bottom, so ic_empty_topic appears above the text.
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(R.id.tv_name).text = "暂无活动"
                    holder.getView<TextView>(R.id.tv_name)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            R.drawable.ic_empty_topic,
                            0,
                            0
                        )
                }

                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    item: HomeEntity.BannerAdvert
                ) {
                    holder.getView<TextView>(R.id.tv_name).text = item.adName
                    // Glide is bound to the row's ImageView. The cover URL goes through
                    // refererUrl, and a null adFrontCoverImage makes the safe call pass null to
                    // load.
                    Glide.with(holder.getView<ImageView>(R.id.iv_image))
                        .load(item.adFrontCoverImage?.refererUrl())
                        .into(holder.getView<ImageView>(R.id.iv_image))
                    // The listener is set on every bind because rows are recycled, which replaces
                    // the listener of whatever item the view showed before.
                    holder.rootView.setOnClickListener {
                        item.clickAdvert(it)
                    }
                }

                // Supplies the layout that onBindEmptyViewHolder fills in.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }

            }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


}
