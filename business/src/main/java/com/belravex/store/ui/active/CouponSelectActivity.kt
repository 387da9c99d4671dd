/*
 * Shows a pull-to-refresh list of coupons and hands the one the user picks back to the calling
 * screen. onCreate reads the "data" string extra, builds the adapter, and only then starts the
 * request, because the completion callback writes into the adapter. The response fills the list
 * with the available coupons followed by the unavailable ones. Rows whose coupon is usable get a
 * rules dialog and a select button, which finishes with RESULT_OK and that coupon. The cancel
 * button finishes with RESULT_OK and a fixed Coupon instead.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.melvozo.business.R as BusinessR
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.CouponSelectEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.utils.DialogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span

class CouponSelectActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<CouponSelectEntity.Coupon>
    private lateinit var loadData: LoadData<CouponSelectEntity>
    /**
     * Request parameter taken from the "data" extra. It is sent unchanged to
     * LoadData._refreshData.
     */
    private lateinit var data: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_select)
        data = intent.getStringExtra("data")
        // Must run before initRequest: the lateinit adapter has to exist before __onComplete can
        // fill it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.PayCouponList2, this)
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<CouponSelectEntity>(smartRefreshLayout, loadData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponSelectEntity>) {
                // _setItemToUpdate replaces the current items, then _addItemToUpdate appends. So
                // each refresh shows available coupons first and unavailable ones after them.
                adapter._setItemToUpdate(result.data.availableList)
                adapter._addItemToUpdate(result.data.unavailableList)
            }
        })
        loadData._refreshData(data)
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<CouponSelectEntity.Coupon>() {

            override fun getLayoutResource(viewType: Int): Int {
                // viewType 0 comes from __getItemViewType for a usable coupon; every other value
                // uses the second layout.
                if (viewType == 0) {
                    return R.layout.item_list_coupon
                }
                return R.layout.item_list_coupon3
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponSelectEntity.Coupon) {
                when (getItemViewType(position)) {
                    0 -> {
                        if (s.type == "DISCOUNT") {
                            // A DISCOUNT coupon falls back to 10.0 when bonusValue is null or not
                            // numeric. The value goes through _Doubles.format with 2 and is shown
                            // large with a small 折 suffix.
                            val price = s.bonusValue?.toDoubleOrNull() ?: 10.0
                            holder.getView<TextView>(BusinessR.id.tv_price).text = _Span
                                    .newSpan(_Doubles.format(price, 2, false))
                                    .setTextSize(30)
                                    .append("折")
                                    .setTextSize(12)
                                    .build()
                        } else {
                            // Every other type shows a small ¥ followed by the raw bonusValue
                            // string in large text.
                            holder.getView<TextView>(BusinessR.id.tv_price).text = _Span.newSpan("¥").setTextSize(12)
                                    .append(s.bonusValue).setTextSize(30).build()
                        }
                        // A threshold that does not parse counts as 0.0 and shows the no-threshold
                        // label. For example, "0" shows 无门槛, while "3" with QUANTITY shows 满3件可用.
                        // The raw string is shown, not the parsed number.
                        val limitPrice = s.thresholdValue.toDoubleOrNull() ?: 0.0
                        if (limitPrice == 0.0) {
                            holder.getView<TextView>(BusinessR.id.tv_desc).text = "无门槛"
                        } else {
                            if (s.thresholdType == "QUANTITY") {
                                holder.getView<TextView>(BusinessR.id.tv_desc).text = "满${s.thresholdValue}件可用"
                            } else {
                                holder.getView<TextView>(BusinessR.id.tv_desc).text = "满${s.thresholdValue}元可用"
                            }
                        }
                        holder.getView<TextView>(BusinessR.id.tv_name).text = s.name
                        // Start and end times are joined with a hyphen exactly as received.
                        holder.getView<TextView>(BusinessR.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"

                        holder.getView<TextView>(BusinessR.id.tv_help).setOnClickListener {
                            DialogUtils.showAlertDialog(this@CouponSelectActivity, "优惠券使用规则", resources.getString(R.string.coupon_rule))
                        }
                        //勾选优惠券
                        holder.getView<TextView>(BusinessR.id.tv_submit).setOnClickListener {
                            // The coupon is sent back under the same "data" key the caller used
                            // for its input.
                            setResult(Activity.RESULT_OK, Intent().putExtra("data", s))
                            finish()
                        }
                    }
                    else -> {
                        // Unusable rows render the same price, threshold, name and date fields,
                        // but they get no help or select listeners, so they cannot be chosen.
                        if (s.type == "DISCOUNT") {
                            val price = s.bonusValue?.toDoubleOrNull() ?: 10.0
                            holder.getView<TextView>(BusinessR.id.tv_price).text = _Span
                                    .newSpan(_Doubles.format(price, 2, false))
                                    .setTextSize(30)
                                    .append("折")
                                    .setTextSize(12)
                                    .build()
                        } else {
                            holder.getView<TextView>(BusinessR.id.tv_price).text = _Span.newSpan("¥").setTextSize(12)
                                    .append(s.bonusValue).setTextSize(30).build()
                        }
                        val limitPrice = s.thresholdValue.toDoubleOrNull() ?: 0.0
                        if (limitPrice == 0.0) {
                            holder.getView<TextView>(BusinessR.id.tv_desc).text = "无门槛"
                        } else {
                            if (s.thresholdType == "QUANTITY") {
                                holder.getView<TextView>(BusinessR.id.tv_desc).text = "满${s.thresholdValue}件可用"
                            } else {
                                holder.getView<TextView>(BusinessR.id.tv_desc).text = "满${s.thresholdValue}元可用"
                            }
                        }
                        holder.getView<TextView>(BusinessR.id.tv_name).text = s.name
                        holder.getView<TextView>(BusinessR.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"
                    }
                }

            }

            // The view type follows isUsable, not which response list the coupon came from. It
            // decides both the layout and whether the row can be selected.
            override fun __getItemViewType(position: Int) = if (getItem(position).isUsable) 0 else 1
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Clicks go to this activity's onClick.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            BusinessR.id.tv_cancel -> {
                // Cancel returns the same RESULT_OK as a real choice. The caller can only tell
                // them apart by this fixed Coupon's values: type CASH, usable, and the 不使用优惠券
                // label, with the remaining fields empty or null.
                setResult(Activity.RESULT_OK, Intent().putExtra("data", CouponSelectEntity.Coupon("", "", "CASH", null, true, "不使用优惠券", "", "", "", "AMOUNT")))
                finish()
            }
        }
    }
}
