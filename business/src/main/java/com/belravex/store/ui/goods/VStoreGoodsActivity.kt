/*
 * Shows the store's goods in a refreshable list that can be searched, filtered by trade mode and
 * sorted by sales. onCreate builds the adapter and the search listener first, then creates the
 * LoadData request that feeds that adapter, and only then starts the refresh. The four filter
 * fields hold the current query state, and every control that changes one of them ends by calling
 * refreshData, which sends all four values together.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.utils.WxUtils
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.ICallBack
import kotlinx.android.synthetic.main.activity_vstore_goods.*
import org.jetbrains.anko.startActivity

class VStoreGoodsActivity : BaseActivity() {

    /**
     * Assigned in initView and passed to the list listener in initRequest, so initView must run
     * first.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    private var popup: TradeModePopupWindow? = null

    /**
     * Null when the search box was submitted blank; a non-blank text is sent unchanged.
     */
    private var searchKey: String? = null
    private var orderField: String? = null
    private var sort: String? = null
    /**
     * Holds the code sent as tradeType: choices 1, 2 and 3 in the popup become "0", "1" and "3",
     * and choice 0 resets it to null.
     */
    private var tradeMode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vstore_goods)
        initView()
        // initRequest must follow initView, because SimpleListRequestListener reads the lateinit
        // adapter, and an unassigned adapter would throw.
        initRequest()
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        layout_mode.setOnClickListener(this)
        layout_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_vstore_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreGoodsEntity.Item) {
                val img: ImageView = holder.getView(R.id.iv_image)
                val pictureUrl = s.goodsSalePictureUrl
                Glide.with(img)
                        .load(pictureUrl)
                        .into(img)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${s.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profit}"
                // A zero or missing price marks the goods as out of stock
                if (s.salePrice?.toDoubleOrNull() ?: 0.0 == 0.0) {
                    // Both branches set both views because rows are recycled, and a reused row
                    // would otherwise keep the previous item's visibility.
                    holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                    holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                }
                // The listener is replaced on each bind so that it captures the item now bound to
                // this row, not the item the row showed before.
                holder.getView<View>(R.id.tv_share).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        YOStatService.post(Key.ShareGoods, s.goodsCodeSale, s.goodsNameSale)
                        WxUtils.shareToGoods(this@VStoreGoodsActivity, s.goodsCodeSale,
                                s.goodsSalePictureUrl, s.goodsNameSale, s.salePrice)
                    }
                })
                holder.rootView.setOnClickListener {
                    // The detail screen gets the item's goodsCodeSale under the key "EXTRA-ID".
                    this@VStoreGoodsActivity.startActivity<GoodsDetailForStoreActivity>("EXTRA-ID" to s.goodsCodeSale)
                }
            }
        }
        recyclerView.adapter = adapter
        edit_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action triggers a query. Whitespace-only input such as "  "
                // clears searchKey instead of searching for spaces.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val s = edit_search.text.toString()
                    if (s.isBlank()) {
                        this@VStoreGoodsActivity.searchKey = null
                    } else {
                        this@VStoreGoodsActivity.searchKey = s
                    }
                    this@VStoreGoodsActivity.refreshData()
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the refresh.
                return false
            }

        })
    }

    private fun initRequest() {
        loadData = LoadData<StoreGoodsEntity>(Api.GoodsListForVStore, this)
        // Ties the refresh layout, the request and the adapter together, so loaded pages reach the
        // list.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_mode -> {
                // The popup and its callback are built on the first tap only, and later taps reuse
                // the same instance.
                if (popup == null) {
                    popup = TradeModePopupWindow(this)
                    popup!!._setOnCallBackListener(object : ICallBack {
                        override fun callBack(what: Int, o: Any?) {
                            when (what) {
                                0 -> {
                                    tradeMode = null
                                    tv_mode.text = "全部"
                                    this@VStoreGoodsActivity.refreshData()
                                }
                                1 -> {
                                    tradeMode = "0"
                                    tv_mode.text = "一般贸易"
                                    this@VStoreGoodsActivity.refreshData()
                                }
                                2 -> {
                                    tradeMode = "1"
                                    tv_mode.text = "保税贸易"
                                    this@VStoreGoodsActivity.refreshData()
                                }
                                3 -> {
                                    tradeMode = "3"
                                    tv_mode.text = "快件直邮"
                                    this@VStoreGoodsActivity.refreshData()
                                }
                            }
                        }
                    })
                }
                popup!!.showAsDropDown(layout_mode, 0, 0, Gravity.TOP)
            }
            R.id.tv_sales -> {
                // Each tap flips the direction: the first tap selects the view and sorts ASC with
                // the up icon, and the next tap sorts DESC. Sales is the only orderField these
                // taps set.
                tv_sales.isSelected = !tv_sales.isSelected
                orderField = "sale_number"
                if (tv_sales.isSelected) {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0)
                    sort = "ASC"
                } else {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0)
                    sort = "DESC"
                }
                refreshData()
            }
            R.id.layout_default -> {
                // Only the icon and the sort values are reset here; tv_sales.isSelected keeps its
                // value, so the next sales tap flips from that state.
                tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_default, 0)
                orderField = null
                sort = null
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // All four values are sent on every refresh, nulls included, so changing one filter keeps
        // the others as they are.
        loadData._refreshData("orderField" to orderField, "tradeType" to tradeMode, "orderType" to sort,
                "search" to searchKey)
    }
}
