/*
 * Shows a searchable client list scoped to a date range and reloads it whenever the search key or
 * the range changes. onCreate builds the views, creates the list loader with its refresh listener,
 * which starts one automatic refresh, and then simulates a tap on one of the range tabs chosen by
 * an int extra. Four fields, key, timeScope, startDate and endDate, hold the current query. Each
 * tab handler or search action rewrites them and then calls refreshData, which always sends all
 * four to the loader. The four tabs share one selected state so that one is highlighted at a time,
 * and the filter tab opens a date picker for a custom range.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EmployeeListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_manager_client.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ClientManagerActivity : BaseActivity() {
    /**
     * Holds "ALL", "Day" or "Month" for the preset tabs, and null for a custom range, in which
     * case startDate and endDate carry the range. The preset tabs always clear both dates.
     */
    private var timeScope: String? = "ALL"
    private var startDate: String? = null
    private var endDate: String? = null
    private var key: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<EmployeeListEntity.Item>
    private lateinit var loadData: LoadData<EmployeeListEntity>
    /**
     * Produces a ten-character "yyyy.MM.dd" string. The range labels call substring(2) on it to
     * drop the first two year digits and show "yy.MM.dd".
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initFullScreen()
        setContentView(R.layout.activity_manager_client)

        // A missing extra or a null intent gives 0, which selects the all-time tab. A value
        // outside 0 to 2 clicks nothing, so only the tv_total highlight from initView remains and
        // no tab handler runs.
        val type = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        // Order matters here. initRequest hands the lateinit adapter to its listener, so initView
        // must come first. The performClick calls below reach refreshData, which needs loadData,
        // so they must come after initRequest.
        initView()
        initRequest()

        when (type) {
            0 -> {
                tv_total.performClick()
            }

            1 -> {
                tv_month.performClick()
            }

            2 -> {
                tv_today.performClick()
            }
        }
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)

        tv_total.setOnClickListener(this)
        tv_today.setOnClickListener(this)
        tv_month.setOnClickListener(this)
        tv_filter.setOnClickListener(this)
        tv_search.setOnClickListener(this)

        tv_total.setSelected(true)
        // The keyboard's search action applies the typed text as the key. Returning false leaves
        // the default editor handling in place.
        edit_query.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                key = edit_query.text.toString()
                refreshData()
            }
            false
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Reloads only if a key had been applied. Emptying a box that was never searched
            // therefore sends no request.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 此处删光字符
                if (s?.length == 0 && !key.isNullOrEmpty()) {
                    key = null
                    refreshData()
                }
            }

        })
        Utils.checkEditCleanEye(edit_query, iv_clean, null)
        // Drops focus from the query field whenever the soft keyboard closes.
        _SoftKeyboardStateHelper(this, false).let {
            it._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
                override fun onSoftKeyboardClosed() {
                    edit_query.clearFocus()
                }

                override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                }

            })
        }

        // Binds one client per row. Tapping a row opens ClientDetailActivity with the item's id
        // under "EXTRA-ID".
        adapter = object : _BaseRecyclerAdapter<EmployeeListEntity.Item>(R.layout.item_list_client) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EmployeeListEntity.Item) {
                item.run {
                    val ivHead = holder.getView<ImageView>(com.melvozo.business.R.id.iv_header)
                    // Center-crops and then rounds the corners by 16dp. The same gray rounded
                    // drawable stands in while loading, on failure and when the URL is null.
                    Glide.with(ivHead).load(memberImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(16.dp()))).apply {
                        error(R.drawable.round_gray_16_bg)
                        placeholder(R.drawable.round_gray_16_bg)
                        fallback(R.drawable.round_gray_16_bg)
                    }).into(ivHead)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = "购买数量:$buySkuCount"
                    // Marks rows with zero purchases through the count view's selected state.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_count).isSelected = buySkuCount == 0
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = nickName.nullOrEmptyHint(phone)
                    // A null phone leaves only the label with an empty value.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_phone).text = "注册手机号：${phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
                    // A missing order time shows "无".
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = "最近下单时间：${latelyOrderTime ?: "无"}"
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@ClientManagerActivity, ClientDetailActivity::class.java, arrayOf("EXTRA-ID" to id))
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            // Replaces the empty layout's icon and text when the list has no items.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_vip, 0, 0)
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无会员记录"
            }
        }
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        // Ties the loader to Api.EmployeeList, and the listener links the refresh layout, the
        // loader and the adapter. autoRefresh starts a first load before any tab click sets the
        // query fields.
        loadData = LoadData<EmployeeListEntity>(Api.EmployeeList, this).also {
            it._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, it, adapter))
            it._setRequestParams()

            smartRefreshLayout.autoRefresh()
        }
    }

    private fun refreshData() {
        // Sends every field on each call, including nulls. After tapping tv_today, for example,
        // the request carries the current key, timeScope "Day" and null start and end dates.
        loadData._refreshDataWithQueue("key" to key, "timeScope" to timeScope, "startDate" to startDate, "endDate" to endDate)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The label runs from the fixed start "19.01.01" to today's date. The server receives
            // only timeScope "ALL".
            com.melvozo.business.R.id.tv_total -> {
                tv_total.isSelected = true
                tv_today.isSelected = false
                tv_month.isSelected = false
                tv_filter.isSelected = false

                Calendar.getInstance().also {
                    startDate = null
                    endDate = null
                    val now = format.format(it.time)
                    tv_date.text = "19.01.01 - ${now.substring(2, now.length)}"
                    timeScope = "ALL"
                    refreshData()
                }
            }
            com.melvozo.business.R.id.tv_today -> {
                tv_total.isSelected = false
                tv_today.isSelected = true
                tv_month.isSelected = false
                tv_filter.isSelected = false

                Calendar.getInstance().also {
                    startDate = null
                    endDate = null
                    timeScope = "Day"
                    val now = format.format(it.time)
                    // Today's date appears on both sides, since the range is a single day.
                    tv_date.text = "${now.substring(2, now.length)} - ${now.substring(2, now.length)}"
                    refreshData()
                }
            }
            com.melvozo.business.R.id.tv_month -> {
                tv_total.isSelected = false
                tv_today.isSelected = false
                tv_month.isSelected = true
                tv_filter.isSelected = false
                startDate = null
                endDate = null
                timeScope = "Month"
                val calendar = Calendar.getInstance()
                // The label is computed locally from day 1 and from getActualMaximum, which gives
                // 28 to 31 depending on the month, so February in a leap year ends on 29. The
                // request itself carries only timeScope "Month".
                calendar.set(Calendar.DAY_OF_MONTH, 1)//将当前日期的天数设为1号，即第一天
                val start = format.format(calendar.time)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                val end = format.format(calendar.time)
                tv_date.text = "${start.substring(2, start.length)} - ${end.substring(2, end.length)}"
                refreshData()
            }
            com.melvozo.business.R.id.tv_filter -> {
                // Saves the four selected states before highlighting the filter tab, so that
                // cancelling the picker can restore the previous highlight.
                val total = tv_total.isSelected
                val today = tv_today.isSelected
                val month = tv_month.isSelected
                val filter = tv_filter.isSelected
                tv_total.isSelected = false
                tv_today.isSelected = false
                tv_month.isSelected = false
                tv_filter.isSelected = true

                // The first callback puts back the saved tabs. The second applies the chosen
                // range.
                DialogUtils.showSelectDate(this, { dialog ->
                    tv_total.isSelected = total
                    tv_today.isSelected = today
                    tv_month.isSelected = month
                    tv_filter.isSelected = filter
                }, { startTime, endTime ->
                    tv_total.isSelected = false
                    tv_today.isSelected = false
                    tv_month.isSelected = false
                    tv_filter.isSelected = true
                    startDate = startTime
                    endDate = endTime
                    // A null timeScope makes the request use startDate and endDate as the range.
                    timeScope = null
                    // Replacing the hyphens in the picked dates with dots keeps the length the
                    // same. substring(2, original length) therefore drops the first two year
                    // digits exactly as the preset labels do.
                    tv_date.text = "${startDate!!.replace("-", ".").substring(2, startDate!!.length)} - ${endDate!!.replace("-", ".").substring(2, endDate!!.length)}"
                    refreshData()
                })
            }
            // Works like the keyboard's search action, and also hides the input method before
            // reloading.
            com.melvozo.business.R.id.tv_search -> {
                key = edit_query.text.toString()
                _EditTexts.hideInputMethod(edit_query)

                refreshData()
            }
        }
    }
}
