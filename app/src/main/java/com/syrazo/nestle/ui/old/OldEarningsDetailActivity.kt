/*
 * Shows a paged list of earnings records that can be filtered by an income type and a year-month,
 * with the filters chosen in popups. initView must run before initRequest, because the list
 * listener built in initRequest takes the adapter. The month and type fields hold the current
 * filters, and every reload goes through refreshData, which sends both fields. The type choices
 * come from each first-page response and are kept in types, which the type popup reads.
 */
package com.syrazo.nestle.ui.old

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.EarningsDetailEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Classes

class OldEarningsDetailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var adapter: _BaseRecyclerAdapter<EarningsDetailEntity.Item>
    private lateinit var loadData: LoadData<EarningsDetailEntity>
    /**
     * Holds the chosen filter as "YYYY-MM". It stays null until the date popup is confirmed.
     */
    private var month: String? = null
    /**
     * Holds the value of the chosen type entry. It stays null until an entry is tapped in the type
     * popup.
     */
    private var type: String? = null
    /**
     * Holds the type list from the latest refresh response. The type popup does nothing while this
     * is null or empty.
     */
    var types: MutableList<EarningsDetailEntity.Type>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_earnings_detail)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<EarningsDetailEntity>(com.syrazo.nestle.network.Api.OldMoneyIncome, this)
        // The list listener drives the refresh layout and the adapter. This subclass adds only the
        // step that captures the type list.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<EarningsDetailEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(api: com.syrazo.nestle.network.Api?, request: HttpRequest, result: IHttpResult<EarningsDetailEntity>) {
                super.onLoadComplete(api, request, result)
                // Types are taken only from refresh responses, so loading later pages does not
                // replace the list.
                if (request.isRefresh) {
                    types = result.data.types.toMutableList()
                }
            }
        })
        // The first load runs with both filters null.
        refreshData()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_date).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_date).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<EarningsDetailEntity.Item>(R.layout.item_list_old_earnings) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EarningsDetailEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                holder.getView<TextView>(R.id.tv_status).text = s.bizName
                // An amount containing "-" is shown as it is in the default colour. Any other
                // amount gets a "+" prefix and the theme colour, so "-5.00" stays "-5.00" and
                // "5.00" becomes "+5.00".
                if (s.amount != null && s.amount!!.contains("-")) {
                    holder.getView<TextView>(R.id.tv_price).text = s.amount.toString()
                    holder.getView<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.font_default))
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = "+" + s.amount
                    holder.getView<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.theme))
                }
                // Rows are recycled, so both branches set the note's visibility explicitly.
                // Otherwise a hidden or shown state would carry over from an earlier row.
                if (s.comment == null || s.comment!!.isBlank()) {
                    holder.getView<View>(R.id.layout_note).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_note).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_note).text = s.comment
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_type -> {
                // Before the first refresh has returned types, tapping the type filter does
                // nothing.
                if (types.isNullOrEmpty()) {
                    return
                }
                val inflate = LayoutInflater.from(this).inflate(R.layout.pop_list_select, null, false)
                val pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.animationStyle = R.style.lib_dialog_alpha_anim

                // Each entry's click stores its value and shows its name as the filter label. It
                // then reloads and closes the popup.
                inflate.findViewById<ListView>(R.id.listView).adapter = object : _BaseAdapter<EarningsDetailEntity.Type>(R.layout.item_list_text_1, types) {
                    override fun bindViewHolder(holder: ViewHolder, p1: Int, s: EarningsDetailEntity.Type) {
                        holder.getView<TextView>(R.id.tv_name).text = s.name
                        holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                            type = s.value
                            findViewById<TextView>(R.id.tv_type).text = s.name
                            // Reloads with the new type and the last chosen month.
                            refreshData()
                            pop.dismiss()
                        }
                    }
                }
                // A transparent background, together with outside touch, lets a tap outside the
                // popup dismiss it.
                pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                pop.isOutsideTouchable = true
                // A tap on the empty area inside the popup layout closes it without changing the
                // filter.
                inflate.findViewById<View>(R.id.v_empty).setOnClickListener {
                    pop.dismiss()
                }

                pop.showAsDropDown(findViewById<View>(R.id.layout_type))
            }

            R.id.layout_date -> {
                val inflate = LayoutInflater.from(this).inflate(R.layout.pop_date_select, null, false)
                val pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.animationStyle = R.style.lib_dialog_alpha_anim
                val pickerYear = inflate.findViewById<NumberPicker>(R.id.pickerYear)
                pickerYear.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS//禁止点击弹出输入框
                pickerYear.wrapSelectorWheel = false
                // The year picker holds indexes 1 to 10, and the formatter displays index + 2019.
                // So 1 shows as 2020 and 10 as 2029.
                pickerYear.minValue = 1
                pickerYear.maxValue = 10
                pickerYear.setFormatter { value -> (value + 2019).toString() + "年" }
                pickerYear.value = 2

                // Calls the picker's method by name through reflection. Any exception is only
                // printed, so the popup still opens.
                try {
                    _Classes.invoke(pickerYear, "changeValueByOne", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val pickerDate = inflate.findViewById<NumberPicker>(R.id.pickerMonth)
                pickerDate.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS//禁止点击弹出输入框
                pickerDate.wrapSelectorWheel = false
                pickerDate.minValue = 1
                pickerDate.maxValue = 12
                // The month picker holds 1 to 12 directly, and the formatter only appends a
                // suffix.
                pickerDate.value = 2
                pickerDate.setFormatter { value -> value.toString() + "月" }

                try {
                    _Classes.invoke(pickerDate, "changeValueByOne", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                pop.isOutsideTouchable = true
                inflate.findViewById<View>(R.id.v_empty).setOnClickListener {
                    pop.dismiss()
                }
                inflate.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                    pop.dismiss()
                }
                // Nothing changes until confirm is pressed. Cancel and the empty area only dismiss
                // the popup.
                inflate.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    // Zero-pads one-digit months. Year index 3 with month 4 gives "2022-04", and
                    // month 11 gives "2022-11".
                    month = if (pickerDate.value > 9) {
                        "${pickerYear.value + 2019}-${pickerDate.value}"
                    } else {
                        "${pickerYear.value + 2019}-0${pickerDate.value}"
                    }

                    findViewById<TextView>(R.id.tv_date).text = month
                    refreshData()
                    pop.dismiss()
                }
                pop.showAsDropDown(findViewById<View>(R.id.layout_type))
            }
        }
    }

    /**
     * Starts a refresh with the current month and type as the request's parameters.
     */
    private fun refreshData() {
        loadData._refreshData("month" to month, "type" to type)
    }
}
