/*
 * Shows a refreshable list of new goods. A GoodsAdapter feeds the RecyclerView, and a LoadData for
 * Api.GoodsListForNew is joined to the refresh layout and that adapter through a
 * SimpleListRequestListener.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.widget.view._RecyclerView

class NewGoodsActivity : BaseActivity() {

    private lateinit var adapter: GoodsAdapter
    private lateinit var loadData: LoadData<GoodsEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_goods)
        // Must follow initView, because the listener is built with adapter, and reading the
        // lateinit adapter before it is assigned would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForNew, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        loadData._setRequestParams()
        // Starts the layout's refresh; this activity makes no direct request call of its own.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        adapter = GoodsAdapter(this)
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
