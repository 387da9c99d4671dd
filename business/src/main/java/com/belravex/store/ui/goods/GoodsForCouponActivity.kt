/*
 * Shows the goods a coupon can be used on, narrowed by search text, a trade-mode choice and a
 * sales order, and reloads the list whenever one of these changes. onCreate reads the coupon id
 * and a description from the intent. initView then builds the adapter, listeners and popup, and
 * only after that does initRequest wire LoadData to the list and start the first load. Each filter
 * lives in a field that the editor, popup and click handlers update before calling refreshData.
 * refreshData sends every filter together with the coupon id, so each request carries the full
 * current filter state.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_coupon_goods.*

class GoodsForCouponActivity : BaseActivity() {

    // Coupon description passed under the "data" extra, shown after the fixed prefix in tv_desc.
    private lateinit var text: String
    private lateinit var bonusId: String
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity.Item>
    private lateinit var loadData: LoadData<GoodsEntity>
    // The filter fields below stay null until chosen, and refreshData sends them as they are on
    // every request.
    private var searchKey: String? = null
    private var tradeMode: String? = null
    private var sort: String? = null
    private var orderField: String? = null
    private lateinit var popup: TradeModePopupWindow
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_goods)
        bonusId = intent.getStringExtra("EXTRA-ID")
        text = intent.getStringExtra("data")
        // initView must run first, because initRequest hands the lateinit adapter to
        // SimpleListRequestListener and reading it earlier would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForCoupon, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        layout_default.setOnClickListener(this)
        layout_mode.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_desc.text = "以下商品可使用:$text"
        adapter = GoodsAdapter(this, R.layout.layout_empty)
        recyclerView.adapter = adapter
        edit_search.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only text becomes null, so clearing the box drops the search
                // filter instead of sending spaces.
                searchKey = edit_search.text.toString().let {
                    if (it.isBlank()) null else it
                }
                refreshData()
            }
            // Returning false leaves the action unconsumed, so the IME still does its default
            // handling after the reload starts.
            return@setOnEditorActionListener false
        }
        popup = TradeModePopupWindow(this).apply {
            // which is the tapped row: 0 clears the trade filter, and 1, 2 and 3 send the codes
            // "0", "1" and "3"; each branch also updates tv_mode and reloads.
            _setOnCallBackListener { which, obj ->
                when (which) {
                    0 -> {
                        tradeMode = null
                        tv_mode.text = "全部"
                        refreshData()
                    }
                    1 -> {
                        tradeMode = "0"
                        tv_mode.text = "一般贸易"
                        refreshData()
                    }
                    2 -> {
                        tradeMode = "1"
                        tv_mode.text = "保税贸易"
                        refreshData()
                    }
                    3 -> {
                        tradeMode = "3"
                        tv_mode.text = "快件直邮"
                        refreshData()
                    }
                }
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_default -> {
                // Resets only the sales arrow and the sort fields, while tv_sales.isSelected keeps
                // its last value.
                tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_default, 0)
                this.sort = null
                this.orderField = null
                refreshData()
            }
            R.id.layout_mode -> {
                popup.showAsDropDown(layout_mode, 0, 0, 48)
            }
            R.id.tv_sales -> {
                // Taps during a load are ignored, so the arrow and sort order cannot run ahead of
                // the list being shown.
                if (loadData._isLoading()) {
                    return
                }
                // Flipping the selection alternates the order: from unselected, the first tap
                // gives ASC and the next gives DESC.
                tv_sales.isSelected = !tv_sales.isSelected
                if (tv_sales.isSelected) {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0)
                    this.sort = "ASC"
                } else {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0)
                    this.sort = "DESC"
                }
                this.orderField = "sale_number"
                refreshData()
            }
        }
    }

    private fun refreshData() {
        loadData._refreshData("bonusId" to bonusId,
                "orderField" to orderField,
                "tradeType" to tradeMode,
                "orderType" to sort,
                "search" to searchKey)
    }
}
