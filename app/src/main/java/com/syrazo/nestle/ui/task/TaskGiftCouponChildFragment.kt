/*
 * Shows a paged coupon list filtered by one of three status tabs: unused, used and expired. On
 * view creation the adapter is built first, then a LoadData for one of two endpoints is chosen by
 * type, and a SimpleListRequestListener ties the refresh layout, the loader and the adapter
 * together. Each tab click selects its own TextView, clears the other two and reloads with isUsed
 * "0", "1" or "2". The adapter reads those selection flags while binding each row. The first time
 * the fragment is shown, the unused tab is clicked in code to start the initial load.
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
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.formatBigIntValue
import com.syrazo.nestle.ui.main.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import java.text.DecimalFormat

class TaskGiftCouponChildFragment : BaseFragment() {

    /**
     * Kept in the arguments bundle so it survives fragment recreation; reads give 0 when there are
     * no arguments or no key, and the setter creates the bundle if it is missing. It must be set
     * before the view is created, because initRequest reads it only once.
     */
    var type: Int
        get() = arguments?.getInt("type") ?: 0
        set(value) {
            (arguments ?: Bundle().also { arguments = it }).putInt("type", value)
        }
    /**
     * Assigned only in initRequest; onClick uses it, so a tab click before onViewCreated would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var loadData2: LoadData<CouponListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_coupon_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because initRequest passes the lateinit adapter to the list
        // listener.
        initView()
        initRequest()
    }

    override fun onShowFragment(isFirst: Boolean) {
        if(isFirst){
            // Runs only on the first show: it selects the unused tab and starts the first refresh
            // with isUsed "0". Later shows keep the current tab and its data.
            requireView().findViewById<_TextView>(R.id.tv_use).performClick();
        }
    }

    private fun initRequest() {
        // A type of 0 selects CouponShareUse; every other value selects CouponUse.
        loadData2 = if(type==0){
            LoadData(Api.CouponShareUse, this)
        }else{
            LoadData(Api.CouponUse, this);
        }
        loadData2._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData2, adapter))
    }


    private fun initView() {
        // The fragment itself is the click listener, and onClick dispatches on the view id.
        requireView().findViewById<_TextView>(R.id.tv_expire)
            .setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_use).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_used).setOnClickListener(this)
        // When the list is empty, layout_empty_80 replaces the rows and onBindEmptyViewHolder
        // fills in its placeholder text and icon.
        adapter = object : _BaseRecyclerAdapter<CouponListEntity.Item>(R.layout.item_list_coupon_all) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.itemView.findViewById<TextView>(R.id.tv_name).setText("暂无优惠券");
                holder.itemView.findViewById<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_coupon, 0, 0);
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80;
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponListEntity.Item) {
                // A null couponType matches no typed branch, so tv_value and tv_rule are cleared.
                when (s.couponType ?: "") {
                    "1" -> {
                        // Type "1" shows a currency sign at size 16 followed by discountMoney
                        // formatted with "0.##", so "10.50" shows as 10.5 and "20.00" as 20. A
                        // null or blank value leaves the amount empty.
                        holder.itemView.findViewById<TextView>(R.id.tv_value).setText(_Span.newSpan("¥")
                            .setTextSize(16)
                            .append(s.discountMoney?.let { if(it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) } ?: "")
                            .build())
                        // moneyMin is parsed to a double and truncated to Int before formatting,
                        // so "99.9" becomes 99.
                        holder.itemView.findViewById<TextView>(R.id.tv_rule).setText("满${formatBigIntValue(s.moneyMin.doubleValue().toInt().toString())}元可用")
                    }
                    "2" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_value).setText(_Span.newSpan("¥")
                            .setTextSize(16)
                            .append(s.discountMoney?.let { if(it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) } ?: "")
                            .build())
                        // Same amount display as type "1", but the minimum is counted in items (件)
                        // instead of yuan.
                        holder.itemView.findViewById<TextView>(R.id.tv_rule).setText("满${formatBigIntValue(s.moneyMin.doubleValue().toInt().toString())}件可用")
                    }
                    "3" -> {
                        // Type "3" is a discount rate: the number comes first with a 折 suffix, so
                        // "8.5" shows as 8.5折.
                        holder.itemView.findViewById<TextView>(R.id.tv_value).setText(_Span.newSpan(s.discountMoney?.let { if(it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) } ?: "")
                            .append("折").setTextSize(15).build())
                        holder.itemView.findViewById<TextView>(R.id.tv_rule).setText("满${formatBigIntValue(s.moneyMin.doubleValue().toInt().toString())}元可用")
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_value).setText("")
                        holder.itemView.findViewById<TextView>(R.id.tv_rule).setText("")
                    }
                }
                // "1" shows a fixed start–end range, "2" shows validity as a number of days after
                // receipt, and any other value clears the date.
                when(s.userTimeType){
                    "1"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_date).setText(s.useStartTime+" - "+s.useEndTime);
                    }
                    "2"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_date).setText("领取"+s.useTimeDays+"天后失效");
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_date).setText("")
                    }
                }


                holder.itemView.findViewById<TextView>(R.id.tv_name).setText(s.couponName);
                val btnConfirm = holder.itemView.findViewById<TextView>(R.id.tv_confirm);
                // Row state is read from the fragment's tab views at bind time. Because onClick
                // changes the selection before it refreshes, rows bound for the new data follow
                // the new tab.
                if (requireView().findViewById<_TextView>(R.id.tv_use).isSelected) {
                    // Usable rows keep the root unselected, while used and expired rows mark it
                    // selected.
                    holder.rootView.isSelected = false;
                    btnConfirm.text = "去使用"
                    btnConfirm.visibility = View.VISIBLE
                    btnConfirm.isSelected = false
                    // Opens MainActivity with one integer extra, 1, under the key shown.
                    btnConfirm.setOnClickListener {
                        // 去使用
                        Intents.internalStartActivity(this@TaskGiftCouponChildFragment, MainActivity::class.java, arrayOf(Pair("ASDFASDFASF",1)))
                    }
                } else if (requireView().findViewById<_TextView>(R.id.tv_used).isSelected) {
                    holder.rootView.isSelected = true;
                    btnConfirm.visibility = View.GONE
                } else if (requireView().findViewById<_TextView>(R.id.tv_expire).isSelected) {
                    holder.rootView.isSelected = true;
                    btnConfirm.visibility = View.GONE
                }


                val tvMessage = holder.itemView.findViewById<TextView>(R.id.tv_message)
                val tvDesc = holder.itemView.findViewById<TextView>(R.id.tv_desc)
                // The expand toggle appears only for coupons that have remarks.
                if (s.couponRemarks.isNullOrEmpty()) {
                    tvDesc.visibility = View.GONE
                } else tvDesc.visibility = View.VISIBLE
                tvMessage.text = s.couponRemarks
                // Holders are reused, so every bind collapses the remarks and clears the toggle
                // state. Without this, a recycled row could stay expanded from another coupon.
                tvMessage.visibility = View.GONE;
                tvDesc.isSelected = false;
                tvDesc.setOnClickListener {
                    tvDesc.isSelected = !tvDesc.isSelected;
                    if (tvDesc.isSelected) {
                        tvMessage.visibility = View.VISIBLE;
                    } else tvMessage.visibility = View.GONE;
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter;
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_expire -> {
                requireView().findViewById<_TextView>(R.id.tv_expire).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                // Every tab sends receiveTypeByActivity true; only isUsed differs between the
                // three tabs.
                loadData2._refreshDataWithQueue(
                    "isUsed" to "2",
                    "receiveTypeByActivity" to true
                )
            }
            R.id.tv_use -> {
                requireView().findViewById<_TextView>(R.id.tv_expire).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                loadData2._refreshDataWithQueue(
                    "isUsed" to "0",
                    "receiveTypeByActivity" to true
                )
            }
            R.id.tv_used -> {
                requireView().findViewById<_TextView>(R.id.tv_expire).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = true
                loadData2._refreshDataWithQueue(
                    "isUsed" to "1",
                    "receiveTypeByActivity" to true
                )
            }
        }
    }

}
