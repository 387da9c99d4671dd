/*
 * Shows a coupon list with three tabs (unclaimed, usable, used), tracked only by the selected
 * state of three _TextViews. The type argument picks which pair of endpoints backs the list. A tab
 * click sets the selection flags, then refreshes either loadData (unclaimed) or loadData2 with an
 * isUsed flag. Both loaders write into one shared adapter. At bind time the adapter reads the tab
 * selection to pick each row's button and to decide whether to page. Claiming a coupon runs
 * getData, whose completion shows the server message and starts the refresh layout's auto refresh.
 */
package com.syrazo.nestle.ui.user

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
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue

import java.text.DecimalFormat

class CouponStoreFragment : BaseFragment() {
    /**
     * One adapter serves all three tabs. Each loader's completion either replaces its items or
     * appends to them, so the list always shows the last tab that was requested.
     */
    lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>
    private lateinit var loadData: LoadData<List<CouponListEntity.Item>>
    private lateinit var loadData2: LoadData<CouponListEntity>
    /**
     * Claim request. Its payload type is Void, so only the result message is used.
     */
    private lateinit var getData: LoadData<Void>
    /**
     * Stored in the fragment arguments rather than a field, so it survives recreation. It reads 0
     * when no arguments or key exist. The setter creates a Bundle when none is attached yet.
     */
    var type: Int
        get() = arguments?.getInt("type") ?: 0
        set(value) {
            (arguments ?: Bundle().also { arguments = it }).putInt("type", value)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupon_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // Must run after initView and initRequest. onClick uses the lateinit loadData, and the
        // adapter reads the tab flags. Clicking here makes the unclaimed tab the first one shown.
        this.view!!.findViewById<_TextView>(R.id.tv_unGet).performClick()
    }

    private fun initRequest() {
        getData = LoadData(Api.GetCoupon, this)
        getData._setOnLoadingListener(object :
            SimpleProgressRequestListener<Void>(this) {
            // After a claim, the server message is shown and the SmartRefreshLayout starts its
            // auto refresh, so the list can reflect the claimed coupon.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                this@CouponStoreFragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .autoRefresh()
            }
        })
        // A type of 0 uses the plain coupon endpoints. Any other value uses the Share endpoints
        // for both the unclaimed list and the usable/used list.
        if (type == 0) {
            loadData = LoadData(Api.CouponGet, this)
            loadData2 = LoadData(Api.CouponUse, this)
        } else {
            loadData = LoadData(Api.CouponShareGet, this)
            loadData2 = LoadData(Api.CouponShareUse, this)
        }
        loadData._setOnLoadingListener(object :
            SimpleProgressRequestListener<List<CouponListEntity.Item>>(this) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<CouponListEntity.Item>>
            ) {
                // A refresh request replaces the adapter's items. A further page is appended to
                // them.
                if (request.isRefresh) {
                    adapter._setItemToUpdate(result.data)
                } else {
                    adapter._addItemToUpdate(result.data)
                }
            }
        })
        loadData2._setOnLoadingListener(object :
            SimpleProgressRequestListener<CouponListEntity>(this) {
            // This endpoint wraps its items in pageList, unlike loadData, which delivers the list
            // directly.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponListEntity>) {
                if (request.isRefresh) {
                    adapter._setItemToUpdate(result.data.pageList)
                } else {
                    adapter._addItemToUpdate(result.data.pageList)
                }
            }
        })
    }

    private fun initView() {
        view!!.findViewById<_TextView>(R.id.tv_unGet).setOnClickListener(this)
        view!!.findViewById<_TextView>(R.id.tv_use).setOnClickListener(this)
        view!!.findViewById<_TextView>(R.id.tv_used).setOnClickListener(this)
        adapter =
            object : _BaseRecyclerAdapter<CouponListEntity.Item>(R.layout.item_list_coupon_all) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: CouponListEntity.Item
                ) {
                    // A null couponType becomes "", which matches no typed branch, so tv_value
                    // and tv_rule are cleared for that row.
                    when (s.couponType ?: "") {
                        "1" -> {
                            // Fixed-amount coupon: a "¥" prefix followed by the discount formatted
                            // with up to two decimals. For example, "12.50" shows as 12.5 and
                            // "10.00" shows as 10. A blank discountMoney leaves only the "¥".
                            holder.getView<TextView>(R.id.tv_value)
                                .text = _Span.newSpan("¥").setTextSize(16)
                                .append(
                                    (if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(
                                        _Doubles.toDouble(s.discountMoney)
                                    ))
                                ).build()
                            // The minimum is truncated toward zero by toInt, so a moneyMin of
                            // "99.9" is shown as 99.
                            holder.getView<TextView>(R.id.tv_rule).text =
                                "满${s.moneyMin.doubleValue().toInt()}元可用"
                        }

                        "2" -> {
                            // Same value display as type "1", but the rule counts items (件)
                            // instead of money (元).
                            holder.getView<TextView>(R.id.tv_value)
                                .text = _Span.newSpan("¥").setTextSize(16)
                                .append(
                                    (if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(
                                        _Doubles.toDouble(s.discountMoney)
                                    ))
                                ).build()
                            holder.getView<TextView>(R.id.tv_rule).text =
                                "满${s.moneyMin.doubleValue().toInt()}件可用"
                        }

                        "3" -> {
                            // Discount-rate coupon: the formatted number comes first and "折"
                            // follows. For example, "8.50" shows as 8.5折. A blank discountMoney
                            // leaves only "折".
                            holder.getView<TextView>(R.id.tv_value)
                                .text = _Span.newSpan(
                                (if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat(
                                    "0.##"
                                ).format(
                                    _Doubles.toDouble(s.discountMoney)
                                ))
                            ).append("折").setTextSize(15).build()
                            holder.getView<TextView>(R.id.tv_rule).text =
                                "满${s.moneyMin.doubleValue().toInt()}元可用"
                        }

                        else -> {
                            holder.getView<TextView>(R.id.tv_value).text = ""
                            holder.getView<TextView>(R.id.tv_rule).text = ""
                        }
                    }
                    // "1" shows a fixed start-end range; "2" counts days from claiming. Any other
                    // value clears tv_date.
                    when (s.userTimeType) {
                        "1" -> {
                            holder.getView<TextView>(R.id.tv_date).text =
                                "${s.useStartTime} - ${s.useEndTime}"
                        }

                        "2" -> {
                            // useTimeDays is inserted as-is between the two text parts, with no
                            // formatting.
                            holder.getView<TextView>(R.id.tv_date).text =
                                "领取" + s.useTimeDays + "天后失效"
                        }

                        else -> {
                            holder.getView<TextView>(R.id.tv_date).text = ""
                        }
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.couponName
                    val tvMessage = holder.getView<TextView>(R.id.tv_message)
                    val tvDesc = holder.getView<TextView>(R.id.tv_desc)
                    tvMessage.text = s.couponRemarks
                    // Each tap flips tvDesc's selected state and shows tv_message while selected,
                    // hiding it otherwise.
                    tvDesc.setOnClickListener {
                        tvDesc.isSelected = !tvDesc.isSelected
                        if (tvDesc.isSelected) {
                            tvMessage.visibility = View.VISIBLE
                        } else {
                            tvMessage.visibility = View.GONE
                        }
                    }

                    val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)

                    // The same adapter serves every tab, so each row's button is chosen by which
                    // tab is selected when the row is bound. If no tab is selected, none of these
                    // branches runs.
                    if (this@CouponStoreFragment.view!!.findViewById<_TextView>(R.id.tv_unGet).isSelected) {
                        holder.rootView.isSelected = false
                        tvConfirm.text = "立即领取"
                        tvConfirm.visibility = View.VISIBLE
                        tvConfirm.isSelected = true
                        tvConfirm.setOnClickListener {
                            // Claims this coupon by couponId. The result is handled by getData's
                            // listener, which shows the message and starts the auto refresh.
                            getData._refreshData("id" to s.couponId)
                        }
                    } else if (this@CouponStoreFragment.view!!.findViewById<_TextView>(R.id.tv_use).isSelected) {
                        holder.rootView.isSelected = false
                        tvConfirm.text = "去使用"
                        tvConfirm.visibility = View.VISIBLE
                        tvConfirm.isSelected = true
                        tvConfirm.setOnClickListener {
                            // Opens MainActivity with a single integer extra of 1.
                            Intents.internalStartActivity(
                                this@CouponStoreFragment,
                                MainActivity::class.java,
                                arrayOf("ASDFASDFASF" to 1)
                            )
                        }
                    } else if (this@CouponStoreFragment.view!!.findViewById<_TextView>(R.id.tv_used).isSelected) {
                        // Used tab: the row root is marked selected and the action button is
                        // hidden, so used coupons cannot be acted on.
                        holder.rootView.isSelected = true
                        tvConfirm.visibility = View.GONE
                    }
                    // 页面上最后一条
                    if ((itemCount - 1 == position) && (this@CouponStoreFragment.view!!.findViewById<_TextView>(R.id.tv_use).isSelected || this@CouponStoreFragment.view!!.findViewById<_TextView>(
                            R.id.tv_used
                        ).isSelected)
                    ) {
                        // Paging only happens on the usable and used tabs, which are backed by
                        // loadData2. Binding the last position asks for the next page when more
                        // data is reported. The unclaimed tab's loadData is never paged here.
                        if (loadData2.hasMoreData())
                            loadData2._reLoadData(false)
                    }
                }

                // Layout the adapter shows when it has no items.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_80
                }
            }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Each tab sets exactly one of the three selection flags before its request. Bind-time logic
     * depends on this, including rows already on screen when the new data arrives.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_unGet -> {
                view!!.findViewById<_TextView>(R.id.tv_unGet).isSelected = true
                view!!.findViewById<_TextView>(R.id.tv_use).isSelected = false
                view!!.findViewById<_TextView>(R.id.tv_used).isSelected = false
                // Unclaimed coupons come from loadData with no extra parameters.
                loadData._refreshData()
            }

            R.id.tv_use -> {
                view!!.findViewById<_TextView>(R.id.tv_unGet).isSelected = false
                view!!.findViewById<_TextView>(R.id.tv_use).isSelected = true
                view!!.findViewById<_TextView>(R.id.tv_used).isSelected = false
                // Usable and used coupons share loadData2's endpoint. They differ only by isUsed,
                // "0" here and "1" for the used tab.
                loadData2._refreshData("isUsed" to "0")
            }

            R.id.tv_used -> {
                view!!.findViewById<_TextView>(R.id.tv_unGet).isSelected = false
                view!!.findViewById<_TextView>(R.id.tv_use).isSelected = false
                view!!.findViewById<_TextView>(R.id.tv_used).isSelected = true
                loadData2._refreshData("isUsed" to "1")
            }
        }
    }
}
