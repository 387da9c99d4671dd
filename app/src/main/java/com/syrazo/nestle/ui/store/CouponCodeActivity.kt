/*
 * Shows a refreshable list of coupon codes, each with a status label and a tappable code. onCreate
 * builds the adapter and tab bar, then creates a LoadData request for Api.Test. A
 * SimpleListRequestListener links that request to the SmartRefreshLayout and the adapter, and the
 * first load starts at once. The first load and every tab selection both reload through
 * refreshData.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.widget.TabLayout
import com.melvozo.business.R as BusinessR
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class CouponCodeActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<String>
    private lateinit var loadData: LoadData<TestEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_code)
        // initView must run before initRequest, because initRequest passes the lateinit adapter to
        // the listener and would throw if it were still unset.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<TestEntity>(Api.Test,this);
        loadData._setOnLoadingListener(SimpleListRequestListener<TestEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),loadData,adapter))
        refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_coupon_code){
            override fun bindViewHolder(holder: _ViewHolder, postion: Int, t: String?) {
                // Status label cycles through the four coupon states by position
                when(postion % 4){
                    // For example, position 6 gives 6 % 4 = 2, so that row shows the third status
                    // label.
                    0 -> holder.getView<TextView>(BusinessR.id.tv_status).setText("未领取")
                    1 -> holder.getView<TextView>(BusinessR.id.tv_status).setText("未使用")
                    2 -> holder.getView<TextView>(BusinessR.id.tv_status).setText("已使用")
                    3 -> holder.getView<TextView>(BusinessR.id.tv_status).setText("已过期")
                }
                holder.getView<TextView>(BusinessR.id.tv_code).setText("B123232321");
                holder.getView<TextView>(BusinessR.id.tv_code).setOnClickListener {
                    showToast("已复制到粘贴板")
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

        // Selecting any tab calls refreshData, which reuses the single loadData built in
        // initRequest.
        findViewById<TabLayout>(R.id.tabLayout).setupWithRecyclerView(mutableListOf("全部","未领取","未使用","已使用","已过期"),false){
            refreshData()
        }
    }

    private fun refreshData() {
        // Needs loadData from initRequest, which uses this for the first load, as does each tab
        // selection.
        loadData._refreshData()
    }
}
