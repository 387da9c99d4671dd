/*
 * Shows a paged list of the user's earnings records from Api.WithdrawOrder, with pull-to-refresh,
 * load-more and a filter for income type. onViewCreated sets up the views and adapter first, then
 * builds the loader, whose listener feeds each page through assemblyList into the adapter.
 * incomeType and incomeStatus are the filter state: both are sent with every fresh query. The
 * public refreshData lets a host switch the status filter, and the type dialog in onClick keeps
 * whatever status is current.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.WithdrawOrderEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.order.AfterOrderDetailActivity
import com.syrazo.nestle.ui.order.AppAfterOrderDetailActivity
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._PinnedHeaderItemDecoration
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.Intents

class MoneyMangerEarningsFragment : BaseFragment() {

    /**
     * Cleared whenever a refresh completes; no other code here reads or writes it.
     */
    private var month: String? = null
    /**
     * Income-type filter from the type dialog: null for all types, "1" for order earnings, "2" for
     * rebate earnings.
     */
    private var incomeType: String? = null
    /**
     * Income-status filter; it is overwritten by every refreshData call, so callers must pass the
     * current value to keep it.
     */
    private var incomeStatus: String? = null
    /**
     * Assigned in initView, which runs before any request is started, so the load listener always
     * finds it ready.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<Item>
    private lateinit var loadData: LoadData<WithdrawOrderEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_money_earnings, container, false)
    }

    /**
     * initView must come before initRequest, because initRequest starts the first load and its
     * results go into the adapter that initView creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initRequest()
    }

    /**
     * A list row: type 1 is a pinned month header that shows only title, and type 0 is an earnings
     * record whose data must be non-null.
     */
    data class Item(
        val type: Int,
        val title: String?,
        val data: WithdrawOrderEntity.Item?,
    )


    /**
     * The listener is attached before refreshData runs, so the first page is handled by it too.
     */
    private fun initRequest() {
        loadData = LoadData(Api.WithdrawOrder, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<WithdrawOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<WithdrawOrderEntity>) {
                // A refresh replaces the whole list and a load-more appends to it. Each path
                // closes its own indicator, and the no-more-data flag is then updated from the
                // loader for both.
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
                    month = null
                    adapter._setItemToUpdate(assemblyList(result.data.pageList))
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    adapter._addItemToUpdate(assemblyList(result.data.pageList))
                }

                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(!loadData.hasMoreData())
            }

            // On failure only the matching indicator is closed, and the rows already shown are
            // kept.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<WithdrawOrderEntity>?, showError: Boolean, message: String) {
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }
        })

        refreshData()
    }


    /**
     * Any call restarts paging with both filters; calling with no argument clears the status
     * filter.
     */
    fun refreshData(status: String? = null) {
        incomeStatus = status
        loadData._refreshDataWithQueue(
            "incomeStatus" to incomeStatus,
            "incomeType" to incomeType
        )
    }


    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_type).setOnClickListener(this)

        // When _reLoadData returns false, the indicator is closed here rather than left waiting
        // for the load listener.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            if (!loadData._reLoadData(true)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (!loadData._reLoadData(false)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        adapter = object : _BaseRecyclerAdapter<Item>() {
            // Rows are recycled, so every biz branch sets the date, the order-code drawable and
            // the click listener again. This stops a reused row from keeping the arrow or the
            // navigation of the record it showed before.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, ss: Item) {
                when (ss.type) {
                    1 -> {
                        holder.getView<TextView>(R.id.tv_name).text = ss.title
                    }
                    0 -> {
                        // Only type-0 rows reach here, and they are built with a record.
                        val data = ss.data!!

                        holder.getView<TextView>(R.id.tv_status).text = data.incomeStatusName
                        if (UserInfoManager.isStoreMainAccount) {
                            holder.getView<TextView>(R.id.tv_earningsName).text = "门店收益："
                        } else {
                            holder.getView<TextView>(R.id.tv_earningsName).text = "员工收益："
                        }

                        // Amounts that already carry a minus sign are shown as they are, and all
                        // others get a plus: "-12.50" stays "-12.50", while "8.00" becomes
                        // "+8.00".
                        if (data.amount?.contains("-") == true) {
                            holder.getView<TextView>(R.id.tv_orderAmount).text = data.amount
                        } else {
                            holder.getView<TextView>(R.id.tv_orderAmount).text = "+${data.amount}"
                        }

                        holder.getView<TextView>(R.id.tv_tag).text = "收益类型：${data.categoryDesc}"

                        // A null biz is treated as "" and so takes the else branch.
                        when (data.biz ?: "") {
                            //正常订单
                            "1" -> {
                                holder.getView<TextView>(R.id.tv_date).text = "下单时间：${data.createTime}"
                                holder.getView<TextView>(R.id.tv_orderCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arr_black_8, 0)
                                holder.getView<TextView>(R.id.tv_orderCode).text = "订单号：${data.orderCode}"
                                holder.rootView.setOnClickListener {
                                    // source picks the detail screen: "1" and "2" open different
                                    // activities, and any other value makes the click do nothing.
                                    if (data.source == "1") {
                                        Intents.internalStartActivity(this@MoneyMangerEarningsFragment, OrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to data.orderCode))
                                    } else if (data.source == "2") {
                                        Intents.internalStartActivity(this@MoneyMangerEarningsFragment, AppOrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to data.orderCode))
                                    }
                                }
                            }
                            //退款
                            "2" -> {
                                holder.getView<TextView>(R.id.tv_date).text = "下单时间：${data.createTime}"
                                holder.getView<TextView>(R.id.tv_orderCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arr_black_8, 0)
                                holder.getView<TextView>(R.id.tv_orderCode).text = "退单号：${data.orderCode}"
                                holder.rootView.setOnClickListener {
                                    if (data.source == "1") {
                                        Intents.internalStartActivity(this@MoneyMangerEarningsFragment, AfterOrderDetailActivity::class.java, arrayOf("EXTRA-ID" to data.orderCode))
                                    } else if (data.source == "2") {
                                        Intents.internalStartActivity(this@MoneyMangerEarningsFragment, AppAfterOrderDetailActivity::class.java, arrayOf("EXTRA-ID" to data.orderCode))
                                    }
                                }
                            }
                            "3" -> {
                                holder.getView<TextView>(R.id.tv_date).text = "入账时间：${data.createTime}"
                                holder.getView<TextView>(R.id.tv_orderCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                holder.getView<TextView>(R.id.tv_orderCode).text = "收益单号：${data.orderCode}"
                                holder.rootView.setOnClickListener {

                                }
                            }
                            "4" -> {
                                holder.getView<TextView>(R.id.tv_date).text = "入账时间：${data.createTime}"
                                holder.getView<TextView>(R.id.tv_orderCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                holder.getView<TextView>(R.id.tv_orderCode).text = "收益单号：${data.orderCode}"
                                holder.rootView.setOnClickListener {

                                }
                            }
                            else -> {
                                holder.getView<TextView>(R.id.tv_date).text = "下单时间：${data.createTime}"
                                holder.getView<TextView>(R.id.tv_orderCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                holder.getView<TextView>(R.id.tv_orderCode).text = "单号：${data.orderCode}"
                                holder.rootView.setOnClickListener {

                                }
                            }
                        }
                    }
                }
            }

            // The row's own type is the view type, so getLayoutResource gets 0 for record rows and
            // 1 for month headers.
            override fun __getItemViewType(position: Int): Int {
                return getItem(position).type
            }

            // Only month headers pin. An empty adapter reports nothing pinned, so the decoration
            // never reads a row that does not exist.
            override fun isPinnedPosition(position: Int): Boolean {
                return if (_isEmpty()) {
                    false
                } else {
                    getItem(position)?.type == 1
                }
            }

            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    0 -> R.layout.item_list_money_earnings
                    1 -> R.layout.item_list_order_month
                    else -> super.getLayoutResource(viewType)
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        // The pinned-header decoration asks the adapter's isPinnedPosition which rows stick to the
        // top.
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).addItemDecoration(_PinnedHeaderItemDecoration())
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }


    /**
     * Each record is wrapped as a type-0 row in the same order, and a null list gives an empty
     * result. Three records give three type-0 rows and no header.
     */
    private fun assemblyList(list: List<WithdrawOrderEntity.Item>?): List<Item> {
        val dataList = mutableListOf<Item>()

        list?.forEach {
            dataList.add(Item(0, null, it))
        }

        return dataList
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_type -> {
                // The dialog preselects the label now shown on tv_type, and the callback gets the
                // label the user picks.
                DialogUtils.selectItem(
                    requireActivity(),
                    "收益类型",
                    mutableListOf("全部类型", "订单收益", "返利收益"),
                    requireView().findViewById<TextView>(R.id.tv_type).text.toString(),
                    {
                        requireView().findViewById<TextView>(R.id.tv_type).text = it

                        // Only these three labels change incomeType; any other string leaves the
                        // previous filter in place.
                        when (it) {
                            "全部类型" -> {
                                incomeType = null
                            }
                            "订单收益" -> {
                                incomeType = "1"
                            }
                            "返利收益" -> {
                                incomeType = "2"
                            }
                        }

                        // The current incomeStatus is passed back because refreshData would
                        // otherwise clear it.
                        refreshData(incomeStatus)
                    }
                )
            }
        }

    }
}
