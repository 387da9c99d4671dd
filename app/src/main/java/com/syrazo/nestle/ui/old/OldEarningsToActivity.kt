/*
 * Shows a refreshable list of earnings records loaded from Api.OldMoneyToEarnings. onCreate builds
 * the adapter first, then creates the LoadData and hands it a SimpleListRequestListener that holds
 * the SmartRefreshLayout, the loader and the adapter, then fires the first refresh. Each row shows
 * the date, status and order number, a signed fee, an optional source line and note, and a button
 * that copies the order number.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldEarningsToEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

class OldEarningsToActivity : BaseActivity() {

    private lateinit var loadData: LoadData<OldEarningsToEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<OldEarningsToEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_earnings_to)
        // initView must run before initRequest, because initRequest reads the lateinit adapter;
        // reversed, that read would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<OldEarningsToEntity>(Api.OldMoneyToEarnings, this)
        val smartRefreshLayout: SmartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        // Results for loadData go to this listener, which is given the refresh layout and adapter
        // it works with.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<OldEarningsToEntity.Item>(R.layout.item_list_old_earnings_to) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: OldEarningsToEntity.Item) {
                viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = s.createTime
                viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = s.orderStatusDesc
                viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_orderSn).text = s.orderSn
                // A fee that already has a minus, such as "-12.50", is shown as is, while "12.50"
                // becomes "+12.50"; a null fee also takes the else branch.
                if (s.fee?.contains("-") == true) {
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).text = s.fee
                } else {
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).text = "+${s.fee}"
                }

                // Both branches set visibility because rows are recycled; setting it in only one
                // would let a reused row keep the previous item's state.
                if (UserInfoManager.isStoreMainAccount()) {
                    viewHolder.getView<View>(R.id.layout_source).visibility = View.VISIBLE
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_source).text = s.sourceTypeDesc
                } else {
                    viewHolder.getView<View>(R.id.layout_source).visibility = View.GONE
                }

                // Blank covers null, empty and whitespace-only comments, and all of them hide the
                // note block.
                if (s.comment.isNullOrBlank()) {
                    viewHolder.getView<View>(R.id.layout_comment).visibility = View.GONE
                } else {
                    viewHolder.getView<View>(R.id.layout_comment).visibility = View.VISIBLE
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_note).text = s.comment
                }

                // The listener is replaced on every bind and captures this row's item, so the copy
                // uses the current order number.
                viewHolder.getView<View>(R.id.tv_copy).setOnClickListener {
                    _Systems.copy(it.context, s.orderSn)
                    showToast("复制成功")
                }

            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }


}
