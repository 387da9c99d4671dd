/*
 * Shows one rebate's details for the id passed in the "EXTRA-ID" extra. It loads
 * Api.TaskRebaseInfo once, fills the header fields and status icon, and splits the rebate orders
 * into two lists by earningStatus. A two-tab bar swaps the single adapter between those lists.
 * onCreate reads the id, builds the views and adapter, and then starts the request, so the adapter
 * exists before any result arrives. list1 and list2 are shared by initData, which fills them, and
 * the tab callback, which displays them.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RebaseInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.formatBigDoubleValue
import com.syrazo.nestle.tools.formatRMBPrice2
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.TabLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys

class TaskRebaseInfoActivity : BaseActivity() {

    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_task_rebase_info)

        // The !! throws if the activity was started without this extra.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<RebaseInfoEntity>

    private fun initRequest() {
        loadData = LoadData(Api.TaskRebaseInfo, this)
        // The loading helper is attached to layout_context; on success, __onComplete passes the
        // parsed entity to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<RebaseInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RebaseInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("id" to id, "action" to "0")
    }

    private lateinit var adapter: _BaseRecyclerAdapter<RebaseInfoEntity.RebateOrder>

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Tab index 0 shows list1 (RECORDED orders) and index 1 shows list2 (TO_BE_RECORDED
        // orders). The lists are read when a tab is tapped, so they reflect the most recent load.
        tabLayout.setupWithRecyclerView(mutableListOf("已入账", "待入账")) { index: Int ->
            if (index == 0) {
                adapter._setItemToUpdate(list1)
            } else if (index == 1) {
                adapter._setItemToUpdate(list2)
            }
        }

        adapter = object : _BaseRecyclerAdapter<RebaseInfoEntity.RebateOrder>(R.layout.item_list_money_earnings) {

            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: RebaseInfoEntity.RebateOrder
            ) {
                holder.getView<TextView>(R.id.tv_earningsName).text = "门店收益："
                holder.getView<TextView>(R.id.tv_orderAmount).text = (s.rebateAmount).formatRMBPrice2(11, 11)
                holder.getView<TextView>(R.id.tv_date).text = "下单时间：${s.createTime}"
                holder.getView<TextView>(R.id.tv_status).text = s.earningStatusDesc
                holder.getView<TextView>(R.id.tv_orderCode).text = "收益单号：${s.orderCode}"
                holder.getView<TextView>(R.id.tv_tag).text = "收益类型：活动收益"
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    internal fun initData(data: RebaseInfoEntity) {
        findViewById<TextView>(R.id.tv_name).text = data.rebateName
        findViewById<TextView>(R.id.tv_date).text = "使用效期：${data.startTime}～${data.endTime}"
        findViewById<TTFTextView>(R.id.tv_balance).text = (data.leftRebateAmount).formatBigDoubleValue()
        findViewById<TTFTextView>(R.id.tv_total).text = (data.upperLimit).formatBigDoubleValue()
        findViewById<TTFTextView>(R.id.tv_ined).text = (data.rebateRecorded).formatBigDoubleValue()
        findViewById<TTFTextView>(R.id.tv_in).text = (data.rebateUnRecorded).formatBigDoubleValue()

        // A null status is mapped to the empty string, which gets the same icon as ON_GOING. Any
        // other status string leaves the image unchanged.
        when (data.rebateStatus ?: "") {
            "ON_GOING" -> findViewById<ImageView>(R.id.tv_status).setImageResource(R.drawable.ic_task_rebase_icon)
            "EXPIRED" -> findViewById<ImageView>(R.id.tv_status).setImageResource(R.drawable.ic_task_status_3)
            "COMPLETE" -> findViewById<ImageView>(R.id.tv_status).setImageResource(R.drawable.ic_task_status_4)
            "" -> findViewById<ImageView>(R.id.tv_status).setImageResource(R.drawable.ic_task_rebase_icon)
        }

        // Both lists are cleared before refilling so that a repeated load does not duplicate
        // orders. An order whose earningStatus is neither of the two values lands in neither list.
        list1.clear()
        list2.clear()
        data.rebateOrderList?.forEach {
            if (it.earningStatus == "RECORDED") {
                list1.add(it)
            } else if (it.earningStatus == "TO_BE_RECORDED") {
                list2.add(it)
            }
        }

        // After each load the adapter shows the RECORDED list, whichever tab is selected.
        adapter._setItemToUpdate(list1)
    }

    /**
     * These fields are initialized when the instance is constructed, before onCreate, even though
     * they are declared after the methods that use them.
     */
    private val list1 = mutableListOf<RebaseInfoEntity.RebateOrder>()
    private val list2 = mutableListOf<RebaseInfoEntity.RebateOrder>()

}
