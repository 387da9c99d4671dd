/*
 * Shows the detail of one client, identified by the "EXTRA-ID" intent extra. onCreate sets the
 * layout, wires the tip button and starts a LoadData request for Api.EmployeeInfo. The loading
 * listener for that request receives this activity, the content layout and the same loader.
 * initData fills the avatar, dates, totals and a striped per-product table from an
 * EmployeeInfoEntity. The layout must be set before initView and initRequest, since both touch
 * synthetic views.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_client_detail.*

class ClientDetailActivity : BaseActivity() {
    private lateinit var id: String
    // Created in initRequest and shared with its loading listener, so it must exist before the
    // listener is attached.
    private lateinit var loadData: LoadData<EmployeeInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_detail)
        // The extra is required: if it is missing, the !! throws a NullPointerException before any
        // request is sent.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initView() {
        layout_tips.setOnClickListener(this)
    }

    private fun initRequest() {
        loadData = LoadData<EmployeeInfoEntity>(Api.EmployeeInfo, this)
        loadData._setOnLoadingListener(ClientDetailLoadingListener(this@ClientDetailActivity, layout_context, loadData))
        // The client id is sent under the "id" key of the request.
        loadData._refreshData("id" to id)
    }

    fun initData(data: EmployeeInfoEntity) {
        Glide.with(iv_header)
            .load(data.memberImage?.refererUrl())
            .apply(
                RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(12))))
                    .error(R.drawable.ic_default_header_client)
                    .placeholder(R.drawable.ic_default_header_client)
                    .fallback(R.drawable.ic_default_header_client)
            )
            .into(iv_header)
        // With a null or empty nickName, the phone number is shown as the name instead.
        tv_name.text = data.nickName.nullOrEmptyHint(data.phone)
        tv_date.text = "注册：${data.createTime}"
        tv_first.text = "第一次购买时间：${data.firstOrderTime.nullOrEmptyHint("无")}"
        tv_last.text = "最近一次购买时间：${data.latelyOrderTime.nullOrEmptyHint("无")}"
        // The handler captures this data object, so each call to initData replaces it with one for
        // the newest data.
        tv_call.setOnClickListener {
            if (data.phone.isNullOrBlank()) {
                showToast("没有Ta的联系电话噢~")
                return@setOnClickListener
            }
            DialogUtils.showCallPhone(this, data.phone)
        }
        val orderAmount = data.orderAmount
        // Numeric amounts are shown with two decimals, anything else as it came
        tv_total.text = if (orderAmount.isNullOrBlank()) {
            ""
        } else {
            orderAmount.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: orderAmount
        }
        tv_count.text = data.buySkuCount
        tv_orderCount.text = data.buyOrderCount
        recyclerViewInfo.adapter = object : _BaseRecyclerAdapter<EmployeeInfoEntity.Item>(R.layout.item_list_client_data, data.goodsStatistics) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EmployeeInfoEntity.Item) {
                // Rows alternate by index parity between white and a light fixed color. The last
                // row instead gets transparent color 0 when its index is even and a bottom-rounded
                // gray drawable when odd. For example, with 3 items row 2 is transparent, and with
                // 4 items row 3 gets the rounded background.
                when (position) {
                    itemCount - 1 -> {
                        if (position % 2 == 0) {
                            holder.rootView.setBackgroundColor(0)
                        } else {
                            holder.rootView.setBackgroundResource(R.drawable.round_bottom_gray_light_5)
                        }
                    }
                    else -> {
                        if (position % 2 == 0) {
                            holder.rootView.setBackgroundColor(Color.WHITE)
                        } else {
                            holder.rootView.setBackgroundColor(Color.parseColor("#F9FBFC"))
                        }
                    }
                }

                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = s.buySkuCount
                // Zero or unparsable amounts are shown as a placeholder
                if ((s.goodsAmount.toDoubleOrNull() ?: 0.0) == 0.0) {
                    // Both "0.00" and an unparsable text such as "" end up compared as 0.0 and
                    // take this branch.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "--"
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = s.goodsAmount
                }
                holder.getView<TextView>(com.melvozo.business.R.id.tv_total).text = s.buyOrderCount
            }
        }
        recyclerViewInfo.bindHeadScrollView(swipeHorizontalView)
        // The adapter is set just above, so the !! cannot fail; an empty goodsStatistics list
        // reveals the empty hint.
        if (recyclerViewInfo.adapter!!.itemCount == 0) {
            tv_empty.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.layout_tips -> {
                val view = ImageView(this)
                view.setImageResource(R.drawable.ic_price_tip)
                // A new, non-focusable window 194dp wide is built on every tap of the tips layout.
                val window = PopupWindow(view, dp(194), ViewGroup.LayoutParams.WRAP_CONTENT, false)
                window.isOutsideTouchable = true
                // Shifted 88dp left and 5dp up relative to the iv_tips anchor's bottom-left
                // corner.
                window.showAsDropDown(iv_tips, -dp(88), -dp(5))
            }
        }
    }
}
