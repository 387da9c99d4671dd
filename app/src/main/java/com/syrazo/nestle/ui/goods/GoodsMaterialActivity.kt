/*
 * Lists materials for the goods id passed in "EXTRA-ID", loading Api.MaterialList into a
 * MaterialAdapter-backed recycler inside a SmartRefreshLayout.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle

import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.MaterialAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.widget.view._RecyclerView

class GoodsMaterialActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    private lateinit var materialData: LoadData<MaterialListEntity>
    private var goodsId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_goods)
        goodsId = intent?.getStringExtra("EXTRA-ID")
        // initView must run before initRequest, since the listener built there reads the lateinit
        // adapter.
        initView()
        initRequest()
    }

    private fun initRequest() {
        materialData = LoadData(Api.MaterialList, this)
        materialData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), materialData, adapter))
        // A null goodsId is still sent as the goodsId parameter.
        materialData._refreshDataWithQueue("goodsId" to goodsId)
    }

    private fun initView() {
        adapter = MaterialAdapter(this, R.layout.item_list_material, true)
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
