/*
 * Shows a paged list of withdrawal records, each with its status, number, amount and, for some
 * statuses, a reason. The adapter is built first because the list listener created in initRequest
 * takes it. That listener then feeds loaded pages into the adapter and controls the refresh
 * layout. Each row also has a button that copies its withdrawal number to the clipboard.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldMoneyHistoryEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

class OldEarningsHistoryActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<OldMoneyHistoryEntity.Item>
    private lateinit var loadData: LoadData<OldMoneyHistoryEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_earnings_history)
        initView()
        // The order matters: initRequest reads the lateinit adapter, which only initView assigns.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<OldMoneyHistoryEntity>(com.syrazo.nestle.network.Api.OldMoneyHistory, this)
        // No extra handling is added here. The shared listener handles refresh, paging and the
        // empty layout.
        loadData._setOnLoadingListener(SimpleListRequestListener<OldMoneyHistoryEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // Starts the first load with no parameters.
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<OldMoneyHistoryEntity.Item>(R.layout.item_list_old_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OldMoneyHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                holder.getView<TextView>(R.id.tv_status).text = s.statusDesc
                holder.getView<TextView>(R.id.tv_orderSn).text = s.withdrawNo
                holder.getView<TextView>(R.id.tv_price).text = s.amount
                // Statuses "0" to "4" show the status unselected and hide the reason area.
                // Statuses "5", "6" and "7" select the status text, show the reason area, fill in
                // the reason and use a different label for each. Rows are recycled, so each listed
                // status sets both the selection and the visibility.
                when (s.status) {
                    "0" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "1" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "2" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "3" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "4" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "5" -> {
                        // The selected state lets the status view's selector style these three
                        // statuses differently from "0" to "4".
                        holder.getView<TextView>(R.id.tv_status).isSelected = true
                        holder.getView<TextView>(R.id.tv_cause).text = "失败原因"
                        holder.getView<View>(R.id.layout_error).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_reason).text = s.reason
                    }
                    "6" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = true
                        holder.getView<TextView>(R.id.tv_cause).text = "被拒原因"
                        holder.getView<View>(R.id.layout_error).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_reason).text = s.reason
                    }
                    "7" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = true
                        holder.getView<TextView>(R.id.tv_cause).text = "关闭原因"
                        holder.getView<View>(R.id.layout_error).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_reason).text = s.reason
                    }
                }
                // Copies this row's withdrawal number, captured from the bound item, and confirms
                // the copy with a toast.
                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    _Systems.copy(this@OldEarningsHistoryActivity, s.withdrawNo)
                    showToast("复制成功")
                }
            }

            // The adapter shows this layout when there are no rows to display.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }
}
