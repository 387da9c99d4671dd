/*
 * Shows one order's detail for a store user. onCreate reads the order number from the intent, and
 * initRequest sends two requests keyed by it: a logistics summary that fills one label, and the
 * order detail, whose callback passes the entity to initView. initView keeps the entity in data
 * and fills the status, price, goods and consignee views. It also builds a timeline of dated rows
 * whose length depends on orderStatus. onClick reads data again to switch the consignee and
 * address between masked and full text, to open logistics, or to copy the order number, so data
 * stays null until the detail response arrives.
 */
package com.syrazo.nestle.ui.old

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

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
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

class OrderDetailForStoreActivity : BaseActivity() {

    /**
     * Set once in onCreate before any request is sent; every request and navigation extra uses it
     * as the order key.
     */
    private lateinit var orderSn: String
    /**
     * Null until initView runs, which is why onClick reads it only through safe calls.
     */
    private var data: OldOrderDetailEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_store_detail)

        // The non-null assertion throws if the activity is started without an "EXTRA-ID" string
        // extra.
        orderSn = intent?.getStringExtra("EXTRA-ID")!!

        // Must run after orderSn is assigned, because both requests read it immediately.
        initRequest()
    }

    private lateinit var loadData: LoadData<OldOrderDetailEntity>
    private lateinit var logisticsData: LoadData<List<LogisticsTotalEntity>>

    private fun initRequest() {
        logisticsData = LoadData(Api.OldLogisticsTotal, this)
        logisticsData._setOnLoadingListener(object : SimpleRequestListener<List<LogisticsTotalEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                // Only the first logistics entry is shown; an empty list leaves the label
                // untouched, and a null description shows as empty text.
                result.data.firstOrNull()?.run {
                    findViewById<TextView>(R.id.tv_logisticsDesc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsDesc).text = this.description ?: ""
                }
            }
        })
        // This request is independent of the detail request below, so the two responses may arrive
        // in either order without affecting each other.
        logisticsData._refreshData("orderSn" to orderSn)

        loadData = LoadData(Api.OldOrderDetail, this)
        // LoadingHelper is given the scroll view as the content area for this load, and only the
        // completion hook is overridden to hand the entity to initView.
        loadData._setOnLoadingListener(object : LoadingHelper<OldOrderDetailEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OldOrderDetailEntity>) {
                initView(result.data)
            }
        })
        loadData._refreshData("orderSn" to orderSn)
    }

    @SuppressLint("SetTextI18n")
    fun initView(data: OldOrderDetailEntity) {
        this.data = data

        findViewById<LinearLayout>(R.id.layout_staff).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_staff).text = data.promotionUsername
        findViewById<TextView>(R.id.tv_role).text = data.promotionUserTypeName
        findViewById<TextView>(R.id.tv_note).text = data.userRemark
        findViewById<TextView>(R.id.tv_tradeMode).text = data.tradeModeName
        findViewById<TextView>(R.id.tv_goodsPrice).text = "¥" + data.goodsAmount

        // Every status starts with these two rows; the branches below append more, e.g.
        // "un_received" ends with four rows: transaction, created, paid, shipped.
        val list = arrayListOf(
                Item("支付流水号:", data.transactionNo),
                Item("创建时间:", data.createTime)
        )

        // A status not matched by any branch keeps the layout's default icon and description and
        // shows only the two base rows.
        when (data.orderStatus) {
            "distributed",   // 已分发
            "un_shipped" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                list += Item("付款时间:", data.payTime)
                findViewById<TextView>(R.id.tv_orderDesc).text = "正在备货中，请耐心等待"
            }

            "un_paid" -> {      //       待支付
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_payTitle).text = "待付款金额"
                findViewById<TextView>(R.id.tv_orderDesc).text = "请在 ${data.cancelExpiryTime} 内付款"
            }

            "un_received" -> {      //       待收货
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                // The trace button is only shown for shipped and received states, and it opens the
                // trace screen with the same order number.
                findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_right).text = "溯源"
                findViewById<_TextView>(R.id.tv_right).setOnClickListener {
                    Intents.internalStartActivity(
                            this,
                            OldGoodsSourceActivity::class.java,
                            "EXTRA-ID" to orderSn)
                }

                list += Item("付款时间:", data.payTime)
                list += Item("发货时间:", data.shippedTime)
                findViewById<TextView>(R.id.tv_orderDesc).text = "订单已出库，请注意查收"
            }

            "complete",             //        已完成
            "received_by_user",     //确认收货
            "received_by_sys" -> {  //确认收货

                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_right).text = "溯源"
                findViewById<_TextView>(R.id.tv_right).setOnClickListener {
                    Intents.internalStartActivity(
                            this,
                            OldGoodsSourceActivity::class.java,
                            "EXTRA-ID" to orderSn)
                }

                list += Item("付款时间:", data.payTime)
                list += Item("发货时间:", data.shippedTime)
                list += Item("完成时间:", data.completeTime)
                findViewById<TextView>(R.id.tv_orderDesc).text = "订单已完成，期待下次光临"
            }

            "complete_un_shipped",
            "canceled_by_sys",      // 系统自动取消
            "canceled_by_user",     // 手动取消
            "closed" -> {                  //关闭
                // Closed and cancelled orders show only a completion-time row after the two base
                // rows, with no pay or ship times.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                list += Item("完成时间:", data.completeTime)
                findViewById<TextView>(R.id.tv_orderDesc).text = "此交易订单已经关闭"
            }
        }


        // The activity itself is the listener, and onClick dispatches on the view id.
        findViewById<TextView>(R.id.tv_logisticsDesc).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_toggle).setOnClickListener(this)

        val goodsList = data.goodsList
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldOrderDetailEntity.Goods>(R.layout.item_list_old_order_goods, goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: OldOrderDetailEntity.Goods) {
                // A null thumbnail URL skips refererUrl and passes null to Glide's load.
                Glide.with(holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)).load(data.thumbImgUrl?.refererUrl()).into(holder.getView<ImageView>(com.melvozo.business.R.id.iv_image))
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = data.goodsNameSale
                holder.getView<TextView>(com.melvozo.business.R.id.tv_attr).text = data.specName
                holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = "x${data.specQty}"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = data.expiryDate
                holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥${data.finalPrice}"
            }
        }

        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSn
        // The mobile number is masked through hideMiddleText with arguments 3 and 4; a null mobile
        // leaves only the name followed by two spaces.
        findViewById<TextView>(R.id.tv_consignee).text = data.consignee + "  " + (data.consigneeMobile?.let { _Strings.hideMiddleText(it, 3, 4) } ?: "")
        findViewById<TextView>(R.id.tv_status).text = data.orderStatusDisplayName
        findViewById<TextView>(R.id.tv_taxPrice).text = "¥" + data.totalTax
        findViewById<TextView>(R.id.tv_earnings).text = "¥" + data.earning
        // The earnings row is hidden when the parsed value equals 0.0, e.g. an earning of "0.00".
        if (_Doubles.toDouble(data.earning) == 0.0) {
            findViewById<LinearLayout>(R.id.layout_earnings).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_payPrice).text = "¥" + data.payAmount
        findViewById<TextView>(R.id.tv_freight).text = "¥" + data.shippingFee
        findViewById<TextView>(R.id.tv_couponPrice).text = "-¥" + data.totalDiscount
        findViewById<TextView>(R.id.tv_totalPrice).text = "¥" + data.goodsAmount
        // Addresses longer than six characters keep all but the last six and append six asterisks,
        // e.g. a ten-character address shows its first four characters plus "******"; six or fewer
        // characters become "*****", and null gives empty text.
        findViewById<TextView>(R.id.tv_address).text = data.fullAddress?.run {
            if (this.length > 6) this.subSequence(0, length - 6).toString() + "******" else "*****"
        } ?: ""

        // Bound after the status branches so the adapter receives the rows those branches
        // appended.
        findViewById<RecyclerView>(R.id.recyclerViewTime).adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_old_order_detail_date, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: Item) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = data.name
                holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = data.message
            }
        }
    }

    /**
     * The masking toggle depends on data, so before the detail loads it writes null-derived text.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_logisticsDesc -> Intents.internalStartActivity(this, OldLogisticsActivity::class.java, "EXTRA-ID" to orderSn)
            com.melvozo.business.R.id.iv_toggle -> {
                // The selected state doubles as the toggle flag: selected means the full text is
                // shown.
                findViewById<ImageView>(R.id.iv_toggle).isSelected = !findViewById<ImageView>(R.id.iv_toggle).isSelected
                if (findViewById<ImageView>(R.id.iv_toggle).isSelected) {
                    // Shows the raw mobile and address with no masking.
                    findViewById<TextView>(R.id.tv_consignee).text = data?.consignee + "  " + data?.consigneeMobile
                    findViewById<TextView>(R.id.tv_address).text = data?.fullAddress
                } else {
                    // Restores exactly the same masking that initView applies, so toggling twice
                    // returns to the initial display.
                    findViewById<TextView>(R.id.tv_consignee).text = data?.consignee + "  " + (data?.consigneeMobile?.let { _Strings.hideMiddleText(it, 3, 4) } ?: "")
                    findViewById<TextView>(R.id.tv_address).text = data?.fullAddress?.run {
                        if (this.length > 6) this.subSequence(0, length - 6).toString() + "******" else "*****"
                    } ?: ""
                }
            }

            com.melvozo.business.R.id.tv_orderSn -> {
                // Falls back to the intent's order number when the detail has not loaded yet.
                _Systems.copy(this, data?.orderSn ?: orderSn)
                showToast("复制成功")
            }
        }
    }

    /**
     * One timeline row: a fixed label and a possibly null value, since times such as payTime may
     * be absent.
     */
    data class Item(val name: String, val message: String?)
}
