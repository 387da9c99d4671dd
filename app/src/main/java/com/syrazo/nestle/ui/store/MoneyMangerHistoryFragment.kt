/*
 * Shows the withdrawal history list, loaded from Api.WithdrawHistory and filtered by an optional
 * status value. onViewCreated must run initView before initRequest, because the list listener is
 * built with the adapter. initRequest then requests with whatever status refreshData last stored.
 * Each row shows an actual or an estimated amount depending on its status. Tapping a row opens
 * WithdrawDetailActivity with the row's id.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.nullOrEmptyHint

/**
 * 提现申请
 */
class MoneyMangerHistoryFragment : BaseFragment() {

    /**
     * Built in initView and passed to SimpleListRequestListener in initRequest, so reading it
     * before initView runs throws for an uninitialised lateinit.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>
    /**
     * Null until initRequest runs, so a refreshData call before then only records the status and
     * sends no request.
     */
    private var loadData: LoadData<WithdrawHistoryEntity>? = null
    /**
     * Last filter given to refreshData; initRequest reuses it, so a filter set before the view
     * exists still applies to the first request.
     */
    private var status: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_money_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<WithdrawHistoryEntity>(Api.WithdrawHistory, this).also {
            it._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), it, adapter))
        }
        refreshData(status)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>(R.layout.item_list_money_history) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: WithdrawHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_status).text = s.statusName
                holder.getView<TextView>(R.id.tv_applyAmount).text = s.applyAmount
                holder.getView<TextView>(R.id.tv_fakeTaxAmount).text = s.fakeTaxAmount

                // A null status is compared as "", so it never matches and falls into the estimate
                // branch.
                if ((s.status ?: "") == "4") { // 4 显示到账金额, 其余都是预计到账金额
                    holder.getView<TextView>(R.id.tv_earnings).text = "到账金额：¥${s.incomeAmount}"
                    holder.getView<TextView>(R.id.tv_taxName).text = "综合税金"
                } else {
                    holder.getView<TextView>(R.id.tv_earnings).text = "预计到账金额：¥${s.incomeAmount}"
                    holder.getView<TextView>(R.id.tv_taxName).text = "预估综合税金"
                }

                holder.getView<TextView>(R.id.tv_code).text = "提现单号：${s.withdrawNo}"
                holder.getView<TextView>(R.id.tv_date).text = "提现时间：${s.createTime}"
                // Status "5" notes use failReason only; any other status prefers rejectReason,
                // then failReason, then "无". For example, rejectReason null and failReason "X"
                // gives "备注说明：X".
                if ((s.status ?: "") == "5") {
                    holder.getView<TextView>(R.id.tv_note).text = "备注说明：${s.failReason.nullOrEmptyHint("无")}"
                } else {
                    holder.getView<TextView>(R.id.tv_note).text = "备注说明：${s.rejectReason.nullOrEmptyHint(s.failReason.nullOrEmptyHint("无"))}"
                }

                // Both branches set a colour because a recycled holder keeps the colour from its
                // previous row; only status "2" gets the highlight colour.
                if ((s.status ?: "") == "2") {
                    holder.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#00B2F7"))
                } else {
                    holder.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.font_themeBlack))
                }

                holder.rootView.setOnClickListener {
                    // The detail screen receives the item id under the "EXTRA-ID" key.
                    Intents.internalStartActivity(this@MoneyMangerHistoryFragment, WithdrawDetailActivity::class.java, "EXTRA-ID" to s.id)
                }

            }

            override fun getEmptyLayoutResource(): Int {
                // Layout the adapter shows when the list has no rows.
                return R.layout.layout_empty_80
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun refreshData(status: String?) {
        this.status = status
        // The status is sent as a "status" parameter even when it is null.
        loadData?._refreshDataWithQueue("status" to status)
    }


}
