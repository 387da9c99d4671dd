/*
 * Shows the entries of a withdrawal order as a list: onCreate reads an optional id from the
 * intent, builds the row adapter in initView, then initRequest picks an API endpoint and starts a
 * refresh that loads data into that adapter. The adapter must exist before initRequest runs,
 * because the loading listener is built with it. Each row's label, trailing arrow and click target
 * depend on the entry's biz type and source. The amount gets an explicit sign.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.WithdrawOrderInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.ui.order.AfterOrderDetailActivity
import com.syrazo.nestle.ui.order.AppAfterOrderDetailActivity
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_withdraw_info.*

class WithdrawDetailActivity : BaseActivity() {
    // Loader for the withdrawal info; its endpoint is chosen in initRequest from whether id is
    // blank.
    private lateinit var loadData: LoadData<WithdrawOrderInfoEntity>
    // Optional id taken from the launching intent; null when the extra is absent.
    private var id: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_info)
        // Must be read before initRequest, which uses it both to choose the endpoint and as the
        // "id" request parameter.
        id = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        // A null, empty or blank id selects WithdrawOrderInfo; any other id selects
        // WithdrawOrderInfo2.
        loadData = if (id.isNullOrBlank()) LoadData(Api.WithdrawOrderInfo, this) else LoadData(Api.WithdrawOrderInfo2, this)
        // Reads the lateinit adapter, so initView has to run first or this line throws
        // UninitializedPropertyAccessException.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams("id" to id)
        // No request is issued directly here; the first load comes from this programmatic refresh
        // through the listener set above.
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>(R.layout.item_list_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: WithdrawOrderInfoEntity.Item) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.categoryDesc
                // A null biz is mapped to an empty string, so it falls into the else branch and
                // gets the plain label.
                when (s.biz ?: "") {
                    "1" -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_orderSn).text = "订单号：" + s.orderCode
                        // Types 1 and 2 show a trailing arrow because their rows open a detail
                        // screen; the other branches clear the drawable so a recycled view drops a
                        // stale arrow.
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arr_gray2_8, 0)

                        // The target screen is chosen only by source. Any other source value,
                        // including null, makes the tap do nothing.
                        holder.rootView.setOnClickListener {
                            val source = s.source ?: ""
                            if (source == "MMTB") {
                                Intents.internalStartActivity(this@WithdrawDetailActivity, AppOrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to s.orderCode))
                            } else if (source == "MMTC") {
                                Intents.internalStartActivity(this@WithdrawDetailActivity, OrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to s.orderCode))
                            }
                        }
                    }
                    "2" -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_orderSn).text = "退单号：" + s.orderCode
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arr_gray2_8, 0)

                        // Refund rows open an after-sale detail screen, passing orderCode under
                        // "EXTRA-ID", not under the key used for type 1.
                        holder.rootView.setOnClickListener {
                            val source = s.source ?: ""
                            if (source == "ASC") {
                                Intents.internalStartActivity(this@WithdrawDetailActivity, AfterOrderDetailActivity::class.java, arrayOf("EXTRA-ID" to s.orderCode))
                            } else if (source == "ASB") {
                                Intents.internalStartActivity(this@WithdrawDetailActivity, AppAfterOrderDetailActivity::class.java, arrayOf("EXTRA-ID" to s.orderCode))
                            }
                        }
                    }
                    "3" -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_orderSn).text = "收益单号：" + s.orderCode
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)


                        // An empty listener is still set so that a recycled view does not keep the
                        // click handler of the row it showed before.
                        holder.rootView.setOnClickListener {

                        }
                    }
                    "4" -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_orderSn).text = "收益单号：" + s.orderCode
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        holder.rootView.setOnClickListener {

                        }
                    }
                    else -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_orderSn).text = "单号：" + s.orderCode
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        holder.rootView.setOnClickListener {

                        }
                    }
                }
                // Any minus sign marks a negative amount: "-12.50" is shown as "-12.50", and
                // "12.50" is shown as "+12.50". Every "-" is stripped before one is put back in
                // front.
                if (s.amount?.contains("-") == true) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).text = "-" + s.amount?.replace("-", "")
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).text = "+" + s.amount
                }

            }

            // Layout shown when the adapter has no items.
            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter
    }


}
