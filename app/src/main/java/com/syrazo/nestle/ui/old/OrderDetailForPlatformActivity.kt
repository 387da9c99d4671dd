/*
 * Shows the details of a single platform order, identified by the order number passed in the
 * launching intent. onCreate reads that number and fires two independent requests. The
 * order-detail request fills every view through initView. The logistics request only reveals a
 * one-line tracking summary when at least one record comes back. Contact details start masked, and
 * a toggle switches between the masked and the full phone number and address, reusing the entity
 * cached by initView.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.LogisticsTotalEntity
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_old_order_detail.*

/**
 * 平台订单详情
 */
class OrderDetailForPlatformActivity : BaseActivity() {
    private lateinit var orderSn: String
    private lateinit var loadData: LoadData<OldOrderDetailEntity>
    private lateinit var logisticsData: LoadData<List<LogisticsTotalEntity>>
    // Assigned only in initView; onClick reads it, which is safe because the click listeners are
    // attached in that same method.
    private lateinit var data: OldOrderDetailEntity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_detail)

        // The launching intent must carry "EXTRA-ID"; if it is missing, the !! operator throws and
        // the screen never loads.
        orderSn = intent?.getStringExtra("EXTRA-ID")!!

        initRequest()
    }

    // The two requests are not ordered relative to each other, so the logistics line can appear
    // before or after the order details render.
    private fun initRequest() {
        logisticsData = LoadData<List<LogisticsTotalEntity>>(Api.OldLogisticsTotal, this)
        logisticsData._setOnLoadingListener(object : SimpleRequestListener<List<LogisticsTotalEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                (result.data as List<LogisticsTotalEntity>).firstOrNull()?.let {
                    tv_logisticsDesc.visibility = View.VISIBLE
                    tv_logisticsDesc.text = it.description ?: ""
                }
            }
        })
        logisticsData._refreshData("orderSn" to orderSn)

        // This request is tied to layout_context through LoadingHelper, unlike the logistics
        // request, which uses a plain listener.
        loadData = LoadData(Api.OldAppOrderDetail, this)
        loadData._setOnLoadingListener(object :
            LoadingHelper<OldOrderDetailEntity>(layout_context, loadData) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<OldOrderDetailEntity>
            ) {
                initView(result.data)
            }
        })
        loadData._refreshData("orderSn" to orderSn)
    }

    // One row of the timestamp list: a label and a value that may be null when the order lacks
    // that time.
    data class Item(val name: String, val message: String?)

    fun initView(data: OldOrderDetailEntity) {
        this.data = data
        /**
         * The activity itself is the click handler, so every registered view is dispatched through
         * onClick by id.
         */
        tv_logisticsDesc.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)
        iv_toggle.setOnClickListener(this)

        /**
         * Every order gets the two base rows; the status branch below appends more. For example, a
         * "complete" order ends with five rows.
         */
        val remarks = mutableListOf<Item>()
        remarks.add(Item("支付流水号:", data.transactionNo))
        remarks.add(Item("创建时间:", data.createTime))

        tv_note.text = data.userRemark

        /**
         * A null status becomes "", and any unlisted value matches no branch. In that case the
         * icon and description keep their layout defaults, and only the two base rows appear.
         */
        when (data.orderStatus ?: "") {
            "un_paid", "un_confirm" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_payTitle.text = "待付款金额"
                tv_orderDesc.text = "请在 ${data.cancelExpiryTime} 内付款"
            }
            "distributed", "un_shipped" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_2)
                tv_orderDesc.text = "正在备货中，请耐心等待"
                remarks.add(Item("付款时间:", data.payTime))
            }
            "un_received" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_3)
                tv_orderDesc.text = "订单已出库，请注意查收"
                remarks.add(Item("付款时间:", data.payTime))
                remarks.add(Item("发货时间:", data.shippedTime))
            }
            "complete", "received_by_user", "received_by_sys" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                tv_orderDesc.text = "订单已完成，期待下次光临"
                remarks.add(Item("付款时间:", data.payTime))
                remarks.add(Item("发货时间:", data.shippedTime))
                remarks.add(Item("完成时间:", data.completeTime))
            }
            "closed", "canceled_by_sys", "canceled_by_user", "complete_un_shipped" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                tv_orderDesc.text = "此交易订单已经关闭"
                remarks.add(Item("完成时间:", data.completeTime))
            }
        }

        /**
         * A new adapter is built on each call, bound directly to data.goodsList.
         */
        recyclerView.adapter =
            object : _BaseRecyclerAdapter<OldOrderDetailEntity.Goods>(
                R.layout.item_list_old_order_goods,
                data.goodsList
            ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OldOrderDetailEntity.Goods) {
                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).let {
                        Glide.with(it).load(s.thumbImgUrl?.refererUrl()).into(it)
                    }
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsNameSale
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_attr).text = s.specName
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = "x${s.specQty}"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = s.expiryDate
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥${s.finalPrice}"
                }
            }

        tv_orderSn.text = data.orderSn
        /**
         * The phone number is passed through hideMiddleText with 3 and 4; a null number leaves
         * only the consignee and two spaces.
         */
        tv_consignee.text = "${data.consignee}  ${data.consigneeMobile?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
        tv_status.text = data.orderStatusDisplayName
        tv_taxPrice.text = "¥${data.totalTax}"
        tv_earnings.text = "¥${data.earning}"
        /**
         * The earnings row is hidden when the parsed value is 0.0. Nothing here makes it visible
         * again, so a later call with non-zero earnings would leave it hidden.
         */
        if (_Doubles.toDouble(data.earning) == 0.0) {
            layout_earnings.visibility = View.GONE
        }

        tv_payPrice.text = "¥${data.payAmount}"
        tv_freight.text = "¥${data.shippingFee}"
        tv_couponPrice.text = "-¥${data.totalDiscount}"
        tv_totalPrice.text = "¥${data.goodsAmount}"
        /**
         * Masks the end of the address. A 10-character "ABCDEFGHIJ" keeps 4 characters and becomes
         * "ABCD******". An address of 6 or fewer characters becomes five stars, and null becomes
         * empty.
         */
        tv_address.text = data.fullAddress?.let { if (it.length <= 6) "*****" else it.subSequence(0, it.length - 6).toString() + "******" } ?: ""

        /**
         * Built after the status branch so that the rows appended there are included.
         */
        recyclerViewTime.adapter =
            object : _BaseRecyclerAdapter<Item>(R.layout.item_list_old_order_detail_date, remarks) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Item) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.name
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = s.message
                }
            }
    }

    // Only views registered in initView reach this method. Every branch except tv_logistics reads
    // data, which initView has set by then.
    override fun onClick(v: View) {
        when (v.id) {
            // The logistics row and the logistics summary line both open the same screen with the
            // same order number.
            com.melvozo.business.R.id.tv_logistics -> Intents.internalStartActivity(this, OldLogisticsActivity::class.java, arrayOf("EXTRA-ID" to orderSn))
            com.melvozo.business.R.id.iv_toggle -> {
                // The selected state is the only record of whether details are unmasked; it flips
                // on each tap.
                iv_toggle.isSelected = !iv_toggle.isSelected
                if (iv_toggle.isSelected) {
                    tv_consignee.text = "${data.consignee}  ${data.consigneeMobile}"
                    tv_address.text = data.fullAddress
                } else {
                    // Reapplies the same masking rules as initView so that toggling back restores
                    // the identical masked text.
                    tv_consignee.text = "${data.consignee}  ${data.consigneeMobile?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
                    tv_address.text = data.fullAddress?.let { if (it.length <= 6) "*****" else it.subSequence(0, it.length - 6).toString() + "******" } ?: ""
                }
            }
            com.melvozo.business.R.id.tv_logisticsDesc -> Intents.internalStartActivity(this, OldLogisticsActivity::class.java, arrayOf("EXTRA-ID" to orderSn))
            com.melvozo.business.R.id.tv_orderSn -> {
                // Prefers the order number from the response and falls back to the one from the
                // intent when the response has none.
                _Systems.copy(this, data.orderSn ?: orderSn)
                showToast("复制成功")
            }
        }
    }
}
