/*
 * Shows the store's withdrawal history in a refreshable list. onCreate builds the adapter first.
 * It then creates the loader for Api.EarningHistory, attaches a SimpleListRequestListener holding
 * the refresh layout, loader and adapter, and starts the first refresh. Each row shows date,
 * status, withdrawal number and amount, adds a reason panel for statuses 5 to 7, and can copy its
 * withdrawal number.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.EarningsHistoryEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems
import kotlinx.android.synthetic.main.activity_earnings_history.*

class EarningsHistoryActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<EarningsHistoryEntity.Item>
    private lateinit var loadData: LoadData<EarningsHistoryEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_history)

        // initView must run first, because initRequest reads the lateinit adapter and would throw
        // UninitializedPropertyAccessException if it were still unassigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.EarningHistory, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        // The first load starts only after the listener is attached, so its result reaches the
        // list.
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<EarningsHistoryEntity.Item>(R.layout.item_list_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EarningsHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                holder.getView<TextView>(R.id.tv_status).text = s.statusDesc
                holder.getView<TextView>(R.id.tv_orderSn).text = s.withdrawNo
                holder.getView<TextView>(R.id.tv_price).text = s.amount
                // Status codes arrive as strings. Codes 5, 6 and 7 select the status view and show
                // layout_error with the item's reason, under a failure, rejection or closing
                // heading. Codes 0 to 4 deselect the status view and hide the panel. Holders are
                // reused, so a code outside 0 to 7 matches no branch and keeps whatever the
                // previous binding set.
                when (s.status) {
                    "5" -> {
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
                    "0", "1", "2", "3", "4" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                }
                // Each bind replaces the listener, so a click copies the number of the item
                // currently bound and then shows a copied toast.
                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    _Systems.copy(this@EarningsHistoryActivity, s.withdrawNo)
                    showToast("复制成功")
                }
            }
        }
        recyclerView.adapter = adapter
    }

}
