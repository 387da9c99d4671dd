/*
 * Shows a paged list of purchase orders that can be searched by goods name and filtered by a time
 * range, with each order row holding its own nested list of goods. onCreate builds the views and
 * the adapter first, then the LoadData request that needs that adapter. It then clicks one range
 * tab by code, so the first load goes through onClick. Tab clicks, the search box and the date
 * dialog all write the shared fields keyword, startDate and endDate, along with the tabs' selected
 * flags. Every reload goes through refreshData, which turns the selected tab into timeScope before
 * asking orderData to load again.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PurchaseDetailActivity : BaseActivity() {
    /**
     * The one paged request behind the list. It is only assigned in initRequest, so nothing may
     * use it before that step of onCreate has run.
     */
    private lateinit var orderData: LoadData<PurchaseOrderEntity>

    /**
     * Formats only the text shown in the tv_date label, as four-digit year, two-digit month and
     * two-digit day separated by dots.
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)
    /**
     * Sent as the timeScope parameter. refreshData overwrites it from the selected tab, so this
     * starting value only counts if a refresh runs with no tab selected.
     */
    private var timeScope: String? = "All"
    /**
     * Custom range bounds from the date dialog. They survive only while the filter tab is
     * selected, because any preset tab resets both to null on refresh.
     */
    private var startDate: String? = null
    private var endDate: String? = null

    private lateinit var adapter: _BaseRecyclerAdapter<PurchaseOrderEntity.Order>
    /**
     * Goods-name search term. Null means no name filter, which is what emptying the search box
     * sets.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_purchase)
        // A missing intent or extra falls back to tab 0. Any value other than 0, 1 or 2 clicks no
        // tab, so no first load is started.
        val tab = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        // initView must run before initRequest, because the loading listener is handed adapter, a
        // lateinit field that initView assigns.
        initView()
        initRequest()
        // 0: all, 1: this month, 2: today
        when (tab) {
            0 -> findViewById<_TextView>(R.id.tv_total).performClick()
            1 -> findViewById<_TextView>(R.id.tv_month).performClick()
            2 -> findViewById<_TextView>(R.id.tv_today).performClick()
        }
    }

    private fun initRequest() {
        orderData = LoadData(Api.PurchaseOrder, this)
        // Hands orderData, the refresh layout and the adapter to one LoadingListener, so load
        // results and the refresh layout's state are handled in one place.
        orderData._setOnLoadingListener(
            LoadingListener(
                this, findViewById<View>(R.id.smartRefreshLayout), orderData, adapter
            )
        )
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        findViewById<_TextView>(R.id.tv_total).setOnClickListener(this)//全部
        findViewById<_TextView>(R.id.tv_today).setOnClickListener(this)//本日
        findViewById<_TextView>(R.id.tv_month).setOnClickListener(this)//本月
        findViewById<_TextView>(R.id.tv_filter).setOnClickListener(this)//筛选
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)//搜索
        findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // If _reLoadData(false) reports that no load was started, the load-more spinner is
            // finished here, since there is no request to end it.
            if (!orderData._reLoadData(false))
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        }
        val editQuery = findViewById<EditText>(R.id.edit_query)
        val clean = findViewById<ImageView>(R.id.iv_clean)
        Utils.checkEditCleanEye(editQuery, clean, null)
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@setOnEditorActionListener true // 消耗事件
            }
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s ?: return
                // Emptying the box resets keyword and reloads at once, without pressing search.
                // Typing any other text starts no load until the user submits a search.
                if (s.isEmpty()) {
                    keyword = null
                    refreshData()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        adapter = object :
            _BaseRecyclerAdapter<PurchaseOrderEntity.Order>(R.layout.item_list_purchase_order) {
            override fun bindViewHolder(
                holder: _ViewHolder, position: Int, order: PurchaseOrderEntity.Order
            ) {
                holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${order.orderCode}"
                // Maps the server status codes "10", "20", "30", "40" and "100" to labels. Any
                // other code sets no text.
                when (order.status) {
                    "10" -> holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                    "20" -> holder.getView<TextView>(R.id.tv_status).text = "待付款"
                    "30" -> holder.getView<TextView>(R.id.tv_status).text = "待发货"
                    "40" -> holder.getView<TextView>(R.id.tv_status).text = "已发货"
                    "100" -> holder.getView<TextView>(R.id.tv_status).text = "已完成"
                }

                holder.getView<TextView>(R.id.tv_date).text = order.createTime
                // A new inner adapter is built on every bind. It holds this order's goodList, so
                // each row shows only its own goods.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<PurchaseOrderEntity.Good>(
                        R.layout.item_list_order_goods3, order.goodList
                    ) {

                        override fun bindViewHolder(
                            holder: _ViewHolder, position: Int, good: PurchaseOrderEntity.Good
                        ) {
                            //商品图片
                            val imageView = holder.getView<View>(R.id.iv_image) as ImageView
                            // goodsImages may list several URLs. A comma is checked before a
                            // semicolon, and only the first entry is shown: "a.jpg;b.jpg" loads
                            // a.jpg, and null goodsImages gives a null srcUrl.
                            val srcUrl = good.goodsImages?.let {
                                val list = if (it.contains(","))
                                    it.split(",")
                                else if (it.contains(";")) it.split(";")
                                else arrayListOf(it)
                                list.firstOrNull()
                            }
                            // The chosen URL is passed through refererUrl before Glide loads it.
                            // The image is center-cropped first and then given 8 dp rounded
                            // corners.
                            Glide.with(imageView)
                                .load(srcUrl?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(8.dp())
                                        )
                                    )
                                )
                                .into(imageView)
                            holder.getView<TextView>(R.id.tv_name).text = good.goodsName
                            // For package orders (isPackage "1") the attribute text is set to
                            // empty rather than skipped, so a reused row never shows an earlier
                            // good's attributes.
                            if (order.isPackage == "1") {
                                holder.getView<TextView>(R.id.tv_attr).text = ""
                            } else {
                                holder.getView<TextView>(R.id.tv_attr).text = good.attrNames
                            }
                            holder.getView<TextView>(R.id.tv_market).text = "¥" + good.price
                            holder.getView<TextView>(R.id.tv_count).text = "×" + good.buyCount
                            // Tapping a goods row opens the same order detail screen as tapping
                            // the order row, passing orderCode under the same extra key.
                            holder.rootView.setOnClickListener {
                                Intents.internalStartActivity(
                                    this@PurchaseDetailActivity,
                                    AppOrderDetailActivity::class.java,
                                    arrayOf("JASJFSALFJSA" to order.orderCode)
                                )
                            }

                        }
                    }
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@PurchaseDetailActivity,
                        AppOrderDetailActivity::class.java,
                        arrayOf("JASJFSALFJSA" to order.orderCode)
                    )
                }
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty_80

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun refreshData() {
        findViewById<EditText>(R.id.edit_query).clearFocus()
        // The selected tab decides timeScope: "All", "Month" or "Day" also clear the custom dates.
        // The filter tab sets timeScope to null and keeps startDate and endDate. With no tab
        // selected, all three keep their earlier values.
        if (findViewById<_TextView>(R.id.tv_total).isSelected) {
            timeScope = "All"
            startDate = null
            endDate = null
        } else if (findViewById<_TextView>(R.id.tv_month).isSelected) {
            timeScope = "Month"
            startDate = null
            endDate = null
        } else if (findViewById<_TextView>(R.id.tv_today).isSelected) {
            timeScope = "Day"
            startDate = null
            endDate = null
        } else if (findViewById<_TextView>(R.id.tv_filter).isSelected) {
            timeScope = null
        }
        // All four parameters are sent on every refresh, nulls included, so each load reflects the
        // current keyword together with the current range.
        orderData._refreshData(
            "goodsName" to keyword, "timeScope" to timeScope, "startDate" to startDate,
            "endDate" to endDate
        );
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each preset tab selects itself, clears the other three, writes a display range and
            // refreshes. The server range comes from timeScope, not from the label text.
            R.id.tv_total -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = true
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                val calendar = Calendar.getInstance()
                val today = format.format(calendar.time)
                // The all-time label runs from a fixed start day to today's date.
                findViewById<_TextView>(R.id.tv_date).text = "2023.05.25 - $today"
                refreshData()
            }

            R.id.tv_today -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = true
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                val calendar = Calendar.getInstance()
                val today = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "$today - $today"
                refreshData()
            }

            R.id.tv_month -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = true
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                val calendar = Calendar.getInstance()
                // The month's start is day 1. Its end comes from getActualMaximum, so February
                // gives 29 in a leap year and 28 otherwise, and April gives 30.
                calendar[Calendar.DAY_OF_MONTH] = 1
                val start = format.format(calendar.time)
                val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                calendar[Calendar.DAY_OF_MONTH] = maxDay
                val end = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "$start - $end"
                refreshData()
            }

            R.id.tv_search -> {
                // The search button reads the current box text. An empty box yields an empty
                // string here, not null as in the text watcher.
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }

            R.id.tv_filter, R.id.tv_date -> {
                // The four flags are saved before the filter tab is forced on, so the dismiss
                // callback can put them back.
                val oldTotal = findViewById<_TextView>(R.id.tv_total).isSelected
                val oldToday = findViewById<_TextView>(R.id.tv_today).isSelected
                val oldMonth = findViewById<_TextView>(R.id.tv_month).isSelected
                val oldFilter = findViewById<_TextView>(R.id.tv_filter).isSelected
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = true
                // On dismiss the previous tab selection is restored
                DialogUtils.showSelectDate(this, {
                    findViewById<_TextView>(R.id.tv_total).isSelected = oldTotal
                    findViewById<_TextView>(R.id.tv_today).isSelected = oldToday
                    findViewById<_TextView>(R.id.tv_month).isSelected = oldMonth
                    findViewById<_TextView>(R.id.tv_filter).isSelected = oldFilter
                }) { start, end ->
                    findViewById<_TextView>(R.id.tv_date).text =
                        "${start.replace("-", ".")} - ${end.replace("-", ".")}"
                    // Selecting the filter tab again makes refreshData take its null-timeScope
                    // branch and keep the chosen dates.
                    findViewById<_TextView>(R.id.tv_total).isSelected = false
                    findViewById<_TextView>(R.id.tv_today).isSelected = false
                    findViewById<_TextView>(R.id.tv_month).isSelected = false
                    findViewById<_TextView>(R.id.tv_filter).isSelected = true
                    // The dialog's hyphenated strings are what the server receives. Only the label
                    // swaps the hyphens for dots.
                    startDate = start
                    endDate = end
                    refreshData()
                }
            }
        }
    }

}
