/*
 * Shows the user's rebate entries as a list filtered by status, with three tab views (tv_use,
 * tv_used, tv_expire). The selected tab decides both the rebateStatus sent to Api.TaskRebaseList
 * and how each row is drawn. The adapter reads the tab selection each time it binds a row, so
 * onClick always sets the selection before it starts a refresh. Setup must run in order: adapter,
 * then the request, then a simulated click on tv_use that loads the ON_GOING list. Amounts are
 * shortened into 元, 万 or 亿 units by formatBigDoubleValue.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.RebaseListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import java.text.DecimalFormat

class TaskGiftRebaseFragment : BaseFragment(), View.OnClickListener {

    var type = 0

    override fun onShowFragment(isFirst: Boolean) {
        if (isFirst) {
            // The first time the fragment is shown it also asks for the ON_GOING list, the same
            // status the initial tv_use click requests.
            loadData._refreshData("rebateStatus" to "ON_GOING")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_rebase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView must run first, because initRequest passes the lateinit adapter to the
        // listener; swapping them throws UninitializedPropertyAccessException.
        initRequest()

        // This goes through onClick, which selects tv_use and refreshes with ON_GOING, so loadData
        // must already exist.
        view.findViewById<_TextView>(R.id.tv_use).performClick()
    }

    private lateinit var adapter: _BaseRecyclerAdapter<RebaseListEntity>
    private lateinit var loadData: LoadData<List<RebaseListEntity>>

    private fun initRequest() {
        loadData = LoadData(Api.TaskRebaseList, this)
        // The listener is given the refresh layout, loadData and the adapter, which ties the
        // request's results to the list shown.
        loadData._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
    }

    private fun initView() {
        val tvUseView = requireView().findViewById<_TextView>(R.id.tv_use)
        tvUseView.setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_used).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_expire).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<RebaseListEntity>(R.layout.item_list_coupon_all) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            override fun onBindEmptyViewHolder(viewHolder: _ViewHolder) {
                viewHolder.getView<TextView>(R.id.tv_name).text = "暂无权益金"
                viewHolder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, R.drawable.ic_empty_coupon, 0, 0
                )
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: RebaseListEntity) {
                holder.getView<TextView>(R.id.tv_value).text = formatBigDoubleValue(item.upperLimit)
                holder.getView<TextView>(R.id.tv_rule).text = "活动专享"
                holder.getView<TextView>(R.id.tv_date).text = item.startTime + " - " + item.endTime
                holder.getView<TextView>(R.id.tv_name).text = item.rebateName
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.select_arr, 0)
                val tvMessage = holder.getView<TextView>(R.id.tv_message)
                val tvDesc = holder.getView<TextView>(R.id.tv_desc)
                val ruleDesc = item.ruleDesc
                // The toggle that expands the rule text is hidden when the entry has no rule text.
                if (ruleDesc.isNullOrEmpty()) {
                    holder.getView<View>(R.id.tv_desc).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.tv_desc).visibility = View.VISIBLE
                }
                tvMessage.text = item.ruleDesc
                // Rows are recycled, so the message is collapsed on every bind, and tvDesc is
                // unselected below, so expanded state never carries over to another item.
                tvMessage.visibility = View.GONE

                val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)
                // Only the "use" tab shows the confirm button, which opens TaskGiftInfoActivity
                // with the item id. The other two tabs hide it and mark the row root selected. If
                // no tab is selected, no branch runs and a recycled row keeps its old state.
                if (requireView().findViewById<_TextView>(R.id.tv_use).isSelected) {
                    //可使用
                    holder.rootView.isSelected = false
                    tvConfirm.text = "去使用"
                    tvConfirm.visibility = View.VISIBLE
                    tvConfirm.isSelected = false
                    tvConfirm.setOnClickListener {
                        Intents.internalStartActivity(this@TaskGiftRebaseFragment, TaskGiftInfoActivity::class.java, "EXTRA-ID" to item.id)
                    }
                } else if (requireView().findViewById<_TextView>(R.id.tv_used).isSelected) {
                    //已使用
                    holder.rootView.isSelected = true
                    tvConfirm.visibility = View.GONE
                } else if (requireView().findViewById<_TextView>(R.id.tv_expire).isSelected) {
                    //往期
                    holder.rootView.isSelected = true
                    tvConfirm.visibility = View.GONE
                }

                tvDesc.isSelected = false
                tvDesc.setOnClickListener {
                    tvDesc.isSelected = !tvDesc.isSelected
                    if (tvDesc.isSelected) {
                        tvMessage.visibility = View.VISIBLE
                    } else {
                        tvMessage.visibility = View.GONE
                    }
                }
                // Tapping anywhere else on the row opens TaskRebaseInfoActivity for the same id.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@TaskGiftRebaseFragment, TaskRebaseInfoActivity::class.java, "EXTRA-ID" to item.id)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun formatBigDoubleValue(doubleValue: String?): CharSequence {
        // Null or unparseable text becomes -1.0, which sends it to the fallback below. Input "-1"
        // also lands there and shows as "-1元".
        var value = doubleValue?.toDoubleOrNull() ?: -1.0
        if (value == -1.0) {
            // The raw text is shown unchanged, or "0.0" when it is null.
            return _Span.newSpan(doubleValue ?: "0.0").append("元").setTextSize(15).build()
        }

        // Values under 10000 keep yuan. DecimalFormat("0.##") rounds to two decimals and drops
        // trailing zeros, so "12.0" shows "12元" and "1234.567" shows "1234.57元".
        if (value < 10000) {
            var convert = value * 1
            var string = convert.toString()
            if (string.isNotBlank()) {
                convert = _Doubles.toDouble(string)
                string = DecimalFormat("0.##").format(convert)
            }
            return _Span.newSpan("$string").append("元").setTextSize(15).build()
        } else if (value < 100000000) { //1亿
            // Values are truncated, not rounded, to two decimals of 万. For example, 123456 / 10000
            // = 12.3456, times 100 is 1234.56, toInt gives 1234, and / 100 gives 12.34f, shown as
            // "12.34万".
            val convert = (value * 1 / 10000 * 100).toInt() * 1.0f / 100
            var string = convert.toString()
            if (string.isNotBlank()) {
                string = DecimalFormat("0.##").format(_Doubles.toDouble(string))
            }
            return _Span.newSpan("$string").append("万").setTextSize(15).build()
        }
        // Values from 100,000,000 up are shown in 亿 with the same truncation. For example,
        // 250000000 becomes 2.5 and is shown as "2.5亿".
        val convert = (value * 1 / 10000 / 10000 * 100).toInt() * 1.0f / 100
        var string = convert.toString()
        if (string.isNotBlank()) {
            string = DecimalFormat("0.##").format(_Doubles.toDouble(string))
        }
        return _Span.newSpan("$string").append("亿").setTextSize(15).build()
    }

    /**
     * Each tab click selects exactly that tab, clears the other two, then refreshes with its
     * status: tv_use is ON_GOING, tv_used is COMPLETE, tv_expire is EXPIRED.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_use -> {
                requireView().findViewById<_TextView>(R.id.tv_expire).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                loadData._refreshData("rebateStatus" to "ON_GOING")
            }
            R.id.tv_used -> {
                requireView().findViewById<_TextView>(R.id.tv_expire).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = true
                loadData._refreshData("rebateStatus" to "COMPLETE")
            }
            R.id.tv_expire -> {
                requireView().findViewById<_TextView>(R.id.tv_expire).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                loadData._refreshData("rebateStatus" to "EXPIRED")
            }
        }
    }
}
