/*
 * Lists earnings records from Api.EarningUnRecord, set up in the same order as the history screen:
 * adapter, then loader and SimpleListRequestListener, then the first refresh. Rows show date,
 * order status, order number and a signed fee. They also show a source row for members of type "2"
 * and a note row when a comment exists.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.EarningsToEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems
import kotlinx.android.synthetic.main.activity_earnings_to.*

class EarningsToActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<EarningsToEntity.Item>
    private lateinit var loadData: LoadData<EarningsToEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_to)

        // The order matters, because initRequest passes the lateinit adapter, which initView must
        // already have assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.EarningUnRecord, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<EarningsToEntity.Item>(R.layout.item_list_earnings_to) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EarningsToEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                holder.getView<TextView>(R.id.tv_status).text = s.orderStatusDesc
                holder.getView<TextView>(R.id.tv_orderSn).text = s.orderSn
                // A fee that already contains "-" is shown as it is, and any other fee gets a "+"
                // prefix, so "12.50" becomes "+12.50" and "-3.00" stays. A null fee fails the safe
                // call and takes the else branch.
                if (s.fee?.contains("-") == true) {
                    holder.getView<TextView>(R.id.tv_earnings).text = s.fee
                } else {
                    holder.getView<TextView>(R.id.tv_earnings).text = "+${s.fee}"
                }

                // The source row appears only when the current user's shopMemberType is "2". A
                // null user or any other type hides it.
                if (UserInfoManager.user?.shopMemberType == "2") {
                    holder.getView<View>(R.id.layout_source).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_source).text = s.sourceTypeDesc
                } else {
                    holder.getView<View>(R.id.layout_source).visibility = View.GONE
                }

                // Null, empty or whitespace-only comments hide the note row. Both branches set
                // visibility because holders are reused.
                if (s.comment.isNullOrBlank()) {
                    holder.getView<View>(R.id.layout_comment).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_comment).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_note).text = s.comment
                }
                // Copies the order number using the clicked view's context, then shows a success
                // toast.
                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    _Systems.copy(it.context, s.orderSn)
                    showToast("复制成功")
                }
            }
        }
        recyclerView.adapter = adapter
    }

}
