/*
 * Shows a paged list of earnings records loaded from Api.EarningFlowList, with popup filters for
 * month and type. onCreate builds the recycler adapter first because the list listener created in
 * initRequest takes that adapter, then starts the first load. Each filter choice stores month or
 * type and calls refreshData, which reloads with both values as parameters, so the two filters
 * combine. The type options come from the response of a refresh load, so the type popup does
 * nothing until such a load has returned a non-empty list.
 */
package com.belravex.store.ui.store

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.EarningsDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Classes

import kotlinx.android.synthetic.main.activity_earnings_detail.*
import org.jetbrains.anko.setTextColorResource

/**
 * 收益明细
 */
class EarningsDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds a "year-month" string set only by the date popup's confirm button; it stays null until
     * then and is sent as the "month" parameter in that state.
     */
    private var month: String? = null
    /**
     * Holds the value of the chosen type row; it stays null until a row is tapped and is sent as
     * the "type" parameter.
     */
    var type: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<EarningsDetailEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_detail)

        // Must run before initRequest, because adapter is lateinit and reading it before
        // assignment throws.
        initView()

        initRequest()
    }

    lateinit var loadData: LoadData<EarningsDetailEntity>

    private fun initRequest() {
        loadData = LoadData(Api.EarningFlowList, this)
        loadData._setOnLoadingListener(object : SimpleListRequestListener<EarningsDetailEntity>(
            smartRefreshLayout, loadData, adapter
        ) {
            override fun onLoadComplete(
                api: Api, request: HttpRequest, result: IHttpResult<EarningsDetailEntity>
            ) {
                super.onLoadComplete(api, request, result)
                // Types are replaced only on refresh loads, so loading further pages keeps the
                // options from the first page.
                if (request.isRefresh) {
                    types = result.data.types
                }
            }
        })

        refreshData()
    }

    private fun initView() {
        layout_type.setOnClickListener(this)
        layout_date.setOnClickListener(this)
        layout_date.setOnClickListener(this)

        adapter = object : BaseRecyclerAdapter<EarningsDetailEntity.Item>(R.layout.item_list_earnings) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EarningsDetailEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                holder.getView<TextView>(R.id.tv_status).text = s.bizName
                // An amount containing a minus sign is shown as received in the default colour;
                // any other amount gets a "+" prefix and the theme colour, so "-5.00" stays as it
                // is and "5.00" shows as "+5.00".
                if (s.amount?.contains("-") == true) {
                    holder.getView<TextView>(R.id.tv_price).text = s.amount.toString()
                    holder.getView<TextView>(R.id.tv_price).setTextColorResource(R.color.font_default)
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = "+${s.amount}"
                    holder.getView<TextView>(R.id.tv_price).setTextColorResource(R.color.theme)
                }
                // The note row hides for a null, empty or whitespace-only comment; visibility is
                // set in both branches because recycled holders keep the previous row's state.
                if (s.comment.isNullOrBlank()) {
                    holder.getView<View>(R.id.layout_note).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_note).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_note).text = s.comment
                }
            }
        }
        recyclerView.adapter = adapter
    }


    /**
     * Filled by onLoadComplete on refresh loads and read by the type popup.
     */
    private var types: List<EarningsDetailEntity.Type>? = null

    /**
     * 日期选择与类型选择弹框
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Both popups drop down below layout_type.
            R.id.layout_date -> {
                val view = LayoutInflater.from(this).inflate(R.layout.pop_date_select, null, false)
                val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.animationStyle = R.style.lib_dialog_alpha_anim
                val pickerYear: NumberPicker = view.findViewById<View>(R.id.pickerYear) as NumberPicker
                pickerYear.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS // 禁止EditText输入
                pickerYear.wrapSelectorWheel = false // 不循环
                // The formatter shows a picker value i as year 2019 + i, so the range 1..10 shows
                // 2020 to 2029, and the starting value 2 shows 2021.
                pickerYear.minValue = 1
                pickerYear.maxValue = 10
                pickerYear.setFormatter { i ->
                    val tempValue = 2019 + i;
                    "${tempValue}年"
                }
                pickerYear.value = 2
                // 反射调用 changeValueByOne 刷新显示
                try {
                    // Errors from the reflective call are only printed, so the popup still opens
                    // if the call fails.
                    _Classes.invoke(pickerYear, "changeValueByOne", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val pickerMonth: NumberPicker = view.findViewById<View>(R.id.pickerMonth) as NumberPicker
                pickerMonth.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS // 禁止EditText输入
                pickerMonth.wrapSelectorWheel = false // 不循环
                pickerMonth.minValue = 1
                pickerMonth.maxValue = 12
                pickerMonth.value = 2
                pickerMonth.setFormatter { i -> "${i}月" }
                try {
                    _Classes.invoke(pickerMonth, "changeValueByOne", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A transparent background together with isOutsideTouchable lets a touch outside
                // the popup dismiss it; v_empty and cancel also dismiss it.
                pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                pop.isOutsideTouchable = true
                view.findViewById<View>(R.id.v_empty).setOnClickListener {
                    pop.dismiss()
                }
                view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                    pop.dismiss()
                }
                view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    // Pads the month to two digits and turns the picker value back into a year:
                    // year value 2 with month 3 gives "2021-03", and with month 11 it gives
                    // "2021-11".
                    if (pickerMonth.value > 9) {
                        month = "${pickerYear.value + 2019}-${pickerMonth.value}"
                    } else {
                        month = "${pickerYear.value + 2019}-0${pickerMonth.value}"
                    }
                    tv_date.text = month
                    refreshData()
                    pop.dismiss()
                }
                pop.showAsDropDown(layout_type)
            }

            R.id.layout_type -> {
                // Returns without showing anything while no refresh has supplied types or the list
                // came back empty.
                if (types == null || types!!.isEmpty()) {
                    return
                }
                val view = LayoutInflater.from(this).inflate(R.layout.pop_list_select, null, false)
                val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                window.animationStyle = R.style.lib_dialog_alpha_anim
                view.findViewById<ListView>(R.id.listView).adapter =
                    object : _BaseAdapter<EarningsDetailEntity.Type>(R.layout.item_list_text_1, types) {
                        override fun bindViewHolder(holder: _BaseAdapter.ViewHolder, p1: Int, s: EarningsDetailEntity.Type) {
                            holder.getView<TextView>(R.id.tv_name).text = s.name
                            holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                                // Tapping a row stores its value as the filter, shows its name,
                                // reloads with the new filter and closes the popup.
                                type = s.value
                                tv_type.text = s.name
                                refreshData()
                                window.dismiss()
                            }
                        }
                    }
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.isOutsideTouchable = true
                view.findViewById<View>(R.id.v_empty).setOnClickListener {
                    window.dismiss()
                }
                window.showAsDropDown(layout_type)
            }
        }
    }

    private fun refreshData() {
        // Sends the current month and type together; it runs once at startup, when both are null,
        // and after every filter change.
        loadData._refreshData("month" to month, "type" to type)
    }
}
