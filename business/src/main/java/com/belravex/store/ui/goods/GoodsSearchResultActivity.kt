/*
 * Shows search results for a keyword, with the same trade-mode filter and sales-order toggle as
 * the coupon goods list, plus a search box that can replace the keyword. onCreate takes the
 * keyword from the "data" extra and the box text from Intent.EXTRA_TITLE. It then builds the views
 * before initRequest starts the first load. The handlers change the keyword, tradeMode, orderField
 * and orderType fields and then call refreshData, which sends all four at once. The trade-mode
 * popup is built on first use, and opening it first collapses a visible banner in the app bar.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import com.google.android.material.appbar.AppBarLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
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
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_search_goods_result.*

class GoodsSearchResultActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity.Item>
    private var tradeMode: String? = null
    private var orderField: String? = null
    private var orderType: String? = null
    // Created on the first layout_mode tap and reused after that, so its callback listener is
    // attached only once.
    private var popup: TradeModePopupWindow? = null
    private lateinit var keyword: String
    private lateinit var loadData: LoadData<GoodsEntity>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods_result)
        // The first query uses this extra, not the box text; the box becomes the keyword only when
        // the tv_search branch runs.
        keyword = intent.getStringExtra("data")
        edit_search.setText(intent?.getStringExtra(Intent.EXTRA_TITLE))
        initView()
        // Must follow initView, because SimpleListRequestListener reads the adapter that initView
        // builds.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForType, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        layout_default.setOnClickListener(this)
        layout_mode.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        adapter = GoodsAdapter(this, R.layout.layout_empty)
        recyclerViewGoods.adapter = adapter
        edit_search.setOnEditorActionListener { view, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // Routes the keyboard search through the tv_search branch of onClick, so both
                // paths read the box, hide the keyboard and reload the same way.
                tv_search.performClick()

            }

            return@setOnEditorActionListener false
        }
    }

    // Reloads with the current keyword and filters; filters never chosen are passed as null.
    fun refreshData() {
        loadData._refreshData("search" to keyword, "tradeType" to tradeMode, "orderField" to orderField, "orderType" to orderType)
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.layout_default -> {
                tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_default, 0)
                this.orderField = null
                this.orderType = null
                refreshData()
            }
            R.id.layout_mode -> {
                // Collapse the banner so the drop-down is not hidden below it
                if (iv_banner.visibility == View.VISIBLE) {
                    (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).apply {
                        // Only an AppBarLayout.Behavior is offset; with any other behavior or
                        // none, the bar stays where it is.
                        behavior?.let {
                            if (it is AppBarLayout.Behavior) {
                                // The offset is minus the banner height, so a 300 px banner moves
                                // the bar up by 300 px, just enough to push the banner out of
                                // view.
                                it.setTopAndBottomOffset(-1 * iv_banner.height)
                            }
                        }

                    }
                }
                if (popup == null) {
                    popup = TradeModePopupWindow(this).apply {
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

                // Safe to unwrap here because the branch above assigns popup whenever it is still
                // null.
                popup!!.showAsDropDown(layout_mode, 0, 0, 48)
            }
            R.id.tv_sales -> {
                // Taps during a load are dropped so the toggle state and the order of requests
                // stay in step.
                if (loadData._isLoading()) {
                    return
                }
                tv_sales.isSelected = !tv_sales.isSelected
                if (tv_sales.isSelected) {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0)
                    // Both branches set orderField to sale_number and only orderType flips: ASC on
                    // the first tap, DESC on the next.
                    this.orderField = "sale_number"
                    this.orderType = "ASC"
                } else {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0)
                    this.orderField = "sale_number"
                    this.orderType = "DESC"
                }
                refreshData()
            }
            R.id.tv_search -> {
                // The text is taken as typed with no blank check, unlike the coupon screen, so
                // whitespace is sent unchanged as the keyword.
                keyword = edit_search.text.toString()
                _EditTexts._hideInputMethod(edit_search)
                refreshData()
            }

        }


    }
}
