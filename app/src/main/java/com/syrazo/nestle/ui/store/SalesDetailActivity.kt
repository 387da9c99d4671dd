/*
 * Shows a store's sales detail screen with two lists: a goods sales ranking and a paged order
 * list, each filtered by a time range and an optional keyword. `onCreate` builds the views and
 * adapters in `initView` and creates the two `LoadData` requests in `initRequest`. It then clicks
 * one time tab, and every tab handler ends in `refreshData`. The selected state of the `_TextView`
 * tabs is the shared state. `refreshData` reads the time tabs to work out `timeScope` and the
 * dates, and reads `tv_goods`/`tv_order` to pick which request to send. The order listener also
 * checks `tv_order` before it writes results into the shared `recyclerView`.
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
import com.syrazo.nestle.entity.SalesInfoEntity
import com.syrazo.nestle.entity.SalesOrderEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Both lists share one `RecyclerView` and one `SmartRefreshLayout`, so the adapter shown depends
 * on which list was last loaded in order mode.
 */
class SalesDetailActivity : BaseActivity() {

    /**
     * Created in `initRequest`; every caller of `refreshData` must run after that, or these
     * lateinit fields are unset.
     */
    private lateinit var goodsData: LoadData<SalesInfoEntity>
    private lateinit var orderData: LoadData<SalesOrderEntity>

    lateinit var goodsAdapter: _BaseRecyclerAdapter<SalesInfoEntity.GoodsSaleRank>

    /**
     * Formats the current date for the `tv_date` label. Callers drop the first two characters, so
     * the ten-character "yyyy.MM.dd" output is shown as "yy.MM.dd".
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)
    /**
     * Set again by `refreshData` from the selected time tab: "All", "Month" or "Day", or null when
     * a custom range from the picker is used.
     */
    private var timeScope: String? = "All"
    /**
     * `startDate` and `endDate` are only assigned by the date picker callback; choosing any fixed
     * time tab resets them to null.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Null until a search runs, and reset to null when the query box is emptied; `refreshData`
     * sends it as the name or key filter.
     */
    private var keyword: String? = null

    private lateinit var orderAdapter: _BaseRecyclerAdapter<SalesOrderEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_sales_detail)

        // Picks the starting time tab: 0 selects total, 1 selects month and 2 selects today. Any
        // other value clicks no tab, so no request is sent on open.
        val index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0

        // `initView` must run first because the order listener reads `orderAdapter`. Both must
        // finish before the `performClick` below, which reaches `refreshData` and the `LoadData`
        // fields.
        initView()
        initRequest()

        when (index) {
            0 -> {
                findViewById<_TextView>(R.id.tv_total).performClick()
            }
            1 -> {
                findViewById<_TextView>(R.id.tv_month).performClick()
            }
            2 -> {
                findViewById<_TextView>(R.id.tv_today).performClick()
            }
        }
    }

    private fun initRequest() {
        // Handles order pages only. A refresh result replaces the list, and a load-more result is
        // appended.
        orderData = LoadData<SalesOrderEntity>(Api.SalesOrder, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<SalesOrderEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<SalesOrderEntity>
                ) {
                    // Load-more is turned back on after every order response, whichever list is
                    // shown.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                    // 当前显示的是订单列表
                    if (findViewById<_TextView>(R.id.tv_order).isSelected) {
                        // `isRefresh` tells a first page from a follow-up page. A first page also
                        // puts `orderAdapter` back into the shared `RecyclerView` and scrolls to
                        // the top. A follow-up page finishes the load-more footer and appends
                        // rows.
                        if (request.isRefresh) {
                            findViewById<RecyclerView>(R.id.recyclerView).adapter = orderAdapter
                            orderAdapter._setItemToUpdate(result.data.listData)
                            findViewById<RecyclerView>(R.id.recyclerView)
                                .smoothScrollToPosition(0)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                            orderAdapter._addItemToUpdate(result.data.listData)
                        }
                    }
                }
            })
        }

        // The goods results are handled by `GoodsLoadingListener`, which gets this activity, the
        // content view and this `LoadData`.
        goodsData = LoadData<SalesInfoEntity>(Api.SalesInfo, this).apply {
            // `layout_context` is the content view handed to the goods listener.
            val context: View = findViewById(R.id.layout_context)
            _setOnLoadingListener(GoodsLoadingListener(this@SalesDetailActivity, context, this))
        }
    }

    private fun initView() {

        _Activitys.setStatusBarTextColor(this, false)

        findViewById<_TextView>(R.id.tv_total).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_today).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_month).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_filter).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_goods).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        // The goods list is the default, so the first refresh only loads goods.
        findViewById<_TextView>(R.id.tv_goods).isSelected = true

        // Only the order list pages: `orderData._reLoadData(false)` asks for the next page, and
        // its result arrives in the order listener above.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // In goods mode, or when _reLoadData returns false, no order page is awaited, so the
            // footer is finished here or it would keep spinning.
            if (findViewById<_TextView>(R.id.tv_goods).isSelected || !orderData._reLoadData(false)) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        // Links the query box to its clear icon `iv_clean`.
        Utils.checkEditCleanEye(findViewById(R.id.edit_query), findViewById(R.id.iv_clean), null)
        // Searching from the keyboard hides the soft keyboard, takes the box text as the keyword
        // and reloads the current list. Returning true marks the action as handled.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener(TextView.OnEditorActionListener { textView, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(findViewById(R.id.edit_query))
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Typing alone sends nothing. Only when the box becomes empty, for example through the
            // clear icon, is the keyword dropped and the list reloaded without a filter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isEmpty()) {
                    keyword = null
                    refreshData()
                }
            }
        })

        // Binds one goods ranking row: cover image, name, attributes and sales count. Tapping the
        // row opens the goods detail.
        goodsAdapter =
            object :
                _BaseRecyclerAdapter<SalesInfoEntity.GoodsSaleRank>(R.layout.item_list_sales_goods) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: SalesInfoEntity.GoodsSaleRank
                ) {
                    holder.getView<ImageView>(R.id.iv_image).apply {
                        Glide.with(this).load(
                            s.goodsImages?.let {
                                return@let if (it.contains(",")) {
                                    it.split(",")
                                } else if (it.contains(";")) {
                                    it.split(";")
                                } else {
                                    arrayListOf(it)
                                }
                            }?.firstOrNull()?.let { refererUrl(it) }
                        ).apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCorners(dp(8))
                                )
                            )
                                .error(R.drawable.round_gray_8_bg)
                                .placeholder(R.drawable.round_gray_8_bg)
                                .fallback(R.drawable.round_gray_8_bg)
                        ).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<TextView>(R.id.tv_attr).text = s.attrNames
                    // The price field is always shown empty in this row.
                    holder.getView<TextView>(R.id.tv_price).text = ""
                    holder.getView<TextView>(R.id.tv_sales).text = "销量：${s.buyCount}"
                    holder.rootView.setOnClickListener {
                        // Opens the goods detail for `retailGoodsId`, with the fixed source value
                        // "2".
                        Intents.internalStartActivity(
                            this@SalesDetailActivity,
                            GoodsDetailActivity::class.java,
                            "EXTRA-ID" to s.retailGoodsId,
                            "SOURCE" to "2",
                        )
                    }
                }

                // Both adapters use the same empty-state layout when their list has no items.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_80
                }
            }

        // Binds one order card: order code, status label, creation time, staff name and a nested
        // list of the order's goods.
        orderAdapter =
            object :
                _BaseRecyclerAdapter<SalesOrderEntity.Item>(R.layout.item_list_sales_order) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: SalesOrderEntity.Item
                ) {
                    holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${s.orderCode}"
                    // Status codes without a case here leave tv_status empty.
                    when (s.status) {
                        "10" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                        }
                        "20" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待付款"
                        }
                        "30" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待发货"
                        }
                        "40" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已发货"
                        }
                        "100" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已完成"
                        }
                        else -> {
                            holder.getView<TextView>(R.id.tv_status).text = ""
                        }
                    }
                    holder.getView<TextView>(R.id.tv_date).text = s.createTime
                    // The staff name is only written for the store main account.
                    if (UserInfoManager.isStoreMainAccount()) {
                        holder.getView<TextView>(R.id.tv_staff).text =
                            "销售员工：${s.employeeName.nullOrEmptyHint("--")}"
                    }
                    // A new nested adapter over `s.orderGoods` is built on every bind, so each
                    // card lists only its own goods.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<SalesOrderEntity.OrderGood>(
                            R.layout.item_list_order_goods,
                            s.orderGoods
                        ) {
                            override fun bindViewHolder(
                                holder: _ViewHolder,
                                position: Int,
                                good: SalesOrderEntity.OrderGood
                            ) {
                                holder.getView<ImageView>(R.id.iv_image).apply {
                                    // The first-image rule matches the goods row. This nested row
                                    // sets no placeholder, error or fallback drawable.
                                    Glide.with(this)
                                        .load(
                                            good.goodsImages?.let {
                                                return@let if (it.contains(",")) {
                                                    it.split(",")
                                                } else if (it.contains(";")) {
                                                    it.split(";")
                                                } else {
                                                    arrayListOf(it)
                                                }
                                            }?.firstOrNull()?.let { refererUrl(it) }
                                        )
                                        .apply(
                                            RequestOptions.bitmapTransform(
                                                MultiTransformation(
                                                    CenterCrop(),
                                                    RoundedCorners(dp(8))
                                                )
                                            )
                                        ).into(this)
                                }
                                holder.getView<TextView>(R.id.tv_name).text =
                                    good.goodsName

                                // For goods whose `goodsType` is "2`, the attribute text is
                                // cleared.
                                if (good.goodsType == "2") {
                                    holder.getView<TextView>(R.id.tv_attr).text = ""
                                } else {
                                    holder.getView<TextView>(R.id.tv_attr).text = good.attrNames
                                }

                                holder.getView<TextView>(R.id.tv_market).apply {
                                    this.text = "¥" + good.priceOriginal
                                }
                                holder.getView<TextView>(R.id.tv_count).apply {
                                    this.text = "×" + good.buyCount
                                }

                                // Tapping a nested goods row opens the same order detail as
                                // tapping the card itself.
                                holder.rootView.setOnClickListener {
                                    Intents.internalStartActivity(
                                        this@SalesDetailActivity,
                                        OrderDetailActivity::class.java,
                                        "JASJFSALFJSA" to s.orderCode
                                    )
                                }
                            }
                        }

                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(
                            this@SalesDetailActivity,
                            OrderDetailActivity::class.java,
                            "JASJFSALFJSA" to s.orderCode
                        )
                    }
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_80
                }
            }

        // Goods is the starting list. The order listener later puts `orderAdapter` into this same
        // view.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsAdapter
    }

    /**
     * Works out the query from the tab state and sends it. A fixed time tab gives a named
     * `timeScope` and clears any custom dates. The filter tab gives a null `timeScope` and keeps
     * the dates the picker stored. Goods mode only refreshes `goodsData`. Order mode refreshes
     * both requests, sending the keyword as "key" for orders and as "goodsName" for goods.
     */
    private fun refreshData() {
        // Clears focus from the query box before the reload.
        findViewById<EditText>(R.id.edit_query).clearFocus()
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

        // If no tab in the time group is selected, the previous `timeScope` and dates stay as they
        // were.
        if (findViewById<_TextView>(R.id.tv_goods).isSelected) {
            goodsData._refreshData(
                "goodsName" to keyword,
                "timeScope" to timeScope,
                "startDate" to startDate,
                "endDate" to endDate
            )
        } else {
            orderData._refreshData(
                "key" to keyword,
                "timeScope" to timeScope,
                "startDate" to startDate,
                "endDate" to endDate
            )
            goodsData._refreshData(
                "goodsName" to keyword,
                "timeScope" to timeScope,
                "startDate" to startDate,
                "endDate" to endDate
            )
        }
    }

    /**
     * The three fixed time tabs each select themselves, clear the other time tabs, write a date
     * label and reload. The list tabs switch between goods and orders and reload. The search
     * button runs the same path as the keyboard search action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_total -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = true
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                // The total label runs from a fixed start string to today's date.
                val calendar = Calendar.getInstance()
                val str1 = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "23.05.25 - ${str1.substring(2,str1.length)}"
                refreshData()
            }
            R.id.tv_today -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = true
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                // Both ends come from the same instant, so the label shows today as both start and
                // end.
                val calendar = Calendar.getInstance()
                val str1 = format.format(calendar.time)
                val str2 = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "${str1.substring(2,str1.length)} - ${str2.substring(2,str2.length)}"
                refreshData()
            }
            R.id.tv_month -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = true
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                val calendar = Calendar.getInstance()
                // Moving to day 1 and then to `getActualMaximum(DAY_OF_MONTH)` gives the first and
                // last day of the current month. The last day is 28 to 31, depending on the month.
                calendar[Calendar.DAY_OF_MONTH] = 1
                val str1 = format.format(calendar.time)
                val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) // 获取最大天数
                calendar[Calendar.DAY_OF_MONTH] = maxDay
                val str2 = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "${str1.substring(2,str1.length)} - ${str2.substring(2,str2.length)}"
                refreshData()
            }
            // The filter tab is selected while the picker is open. If the picker closes without a
            // choice, `dismiss` restores the earlier tabs. If a choice is made, `callback` stores
            // both dates and reloads. Replacing "-" with "." keeps the string length, so
            // `substring(2, start.length)` still drops exactly the first two characters.
            R.id.tv_filter -> {
                // The current selection is saved so that cancelling the picker can restore it.
                val total = findViewById<_TextView>(R.id.tv_total).isSelected
                val today = findViewById<_TextView>(R.id.tv_today).isSelected
                val month = findViewById<_TextView>(R.id.tv_month).isSelected
                val filter = findViewById<_TextView>(R.id.tv_filter).isSelected
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = true
                DialogUtils.showSelectDate(this, dismiss = {
                    findViewById<_TextView>(R.id.tv_total).isSelected = total
                    findViewById<_TextView>(R.id.tv_today).isSelected = today
                    findViewById<_TextView>(R.id.tv_month).isSelected = month
                    findViewById<_TextView>(R.id.tv_filter).isSelected = filter
                }, callback = { start, end ->
                    findViewById<_TextView>(R.id.tv_date).text = "${start.replace("-", ".").substring(2,start.length)} - ${end.replace("-", ".").substring(2,end.length)}"
                    findViewById<_TextView>(R.id.tv_total).isSelected = false
                    findViewById<_TextView>(R.id.tv_today).isSelected = false
                    findViewById<_TextView>(R.id.tv_month).isSelected = false
                    findViewById<_TextView>(R.id.tv_filter).isSelected = true
                    startDate = start
                    endDate = end
                    refreshData()
                })
            }
            // Switching to goods or orders keeps the current time range and keyword.
            R.id.tv_goods -> {
                findViewById<_TextView>(R.id.tv_goods).isSelected = true
                findViewById<_TextView>(R.id.tv_order).isSelected = false
                refreshData()
            }
            R.id.tv_order -> {
                findViewById<_TextView>(R.id.tv_goods).isSelected = false
                findViewById<_TextView>(R.id.tv_order).isSelected = true
                refreshData()
            }
            // Reads the box text as it is; an empty box gives an empty keyword, not null.
            R.id.tv_search -> {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
        }
    }
}
