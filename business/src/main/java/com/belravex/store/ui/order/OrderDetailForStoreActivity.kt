/*
 * Shows the store-side detail screen for one order, whose number comes from the launching intent.
 * onCreate stores that number and calls initRequest, which sets up three requests: a logistics
 * summary, the order detail, and a cancel request that only the confirm dialog fires. When the
 * detail arrives, initView fills the labels and uses orderStatus to choose the status icon, the
 * action buttons and the timeline rows. It then binds the goods and timeline adapters. onClick
 * handles taps on the logistics description and the order number, and both listeners are
 * registered in initView.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.entity.order.OrderDetailEntity
import com.belravex.store.ui.goods.GoodsDetailForStoreActivity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.utils.WxUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Systems
import kotlinx.android.synthetic.main.activity_order_store_detail.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class OrderDetailForStoreActivity : BaseActivity() {

    /**
     * Holds the last loaded detail. It stays null until the detail request completes, so onClick
     * falls back to orderSn when copying.
     */
    private var data: OrderDetailEntity? = null

    private lateinit var loadData: LoadData<OrderDetailEntity>
    private lateinit var cancelData: LoadData<Void>
    private lateinit var logisticsData: LoadData<List<LogisticsTotalEntity>>

    /**
     * Assigned in onCreate before any request is built. Every request and every screen launched
     * from here is keyed by this value.
     */
    private lateinit var orderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_store_detail)
        // The `!!` throws if the extra is absent, so the screen cannot run without an order
        // number.
        orderSn = intent?.getStringExtra("EXTRA-ID")!!
        // Must follow the orderSn assignment, because every request set up here reads orderSn.
        initRequest()
    }

    private fun initRequest() {
        logisticsData = LoadData(Api.LogisticsTotal, this)
        logisticsData._setOnLoadingListener(object : SimpleRequestListener<List<LogisticsTotalEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                // Only the first logistics entry is used. An empty list leaves tv_logisticsDesc
                // untouched.
                val data = (result.data as List<LogisticsTotalEntity>).firstOrNull()
                if (data != null) {
                    tv_logisticsDesc.visibility = View.VISIBLE
                    // A null description still makes the view visible, but with empty text.
                    tv_logisticsDesc.text = "${data.description ?: ""}"
                }
            }
        })
        logisticsData._refreshData("orderSn" to orderSn)

        cancelData = LoadData(Api.OrderCancel, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // On a successful cancel, the server message is shown, RESULT_OK is returned to the
            // caller, and this screen closes.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(android.app.Activity.RESULT_OK)
                finish()
            }
        })

        loadData = LoadData(Api.OrderDetail, this)
        loadData._setOnLoadingListener(object : LoadingHelper<OrderDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderDetailEntity>) {
                // The parsed detail goes straight into initView, which rebuilds the whole screen
                // from it.
                initView(result.data)
            }
        })
        // This request and the logistics request run independently, so either may finish first.
        loadData._refreshData("orderSn" to orderSn)
    }

    private fun initView(detail: OrderDetailEntity) {
        data = detail

        // The staff row is shown only when the signed-in user's shopMemberType is "2" and the
        // order's promotionUserType is not "2". For example, member type "2" with promotion type
        // "1" shows the promoter's name and role, while every other combination hides the row.
        if (UserInfoManager.user?.shopMemberType == "2") {
            if (detail.promotionUserType == "2") {
                layout_staff.visibility = View.GONE
            } else {
                layout_staff.visibility = View.VISIBLE
                tv_staff.text = data?.promotionUsername
                tv_role.text = data?.promotionUserTypeName
            }
        } else {
            layout_staff.visibility = View.GONE
        }
        tv_note.text = detail.userRemark
        tv_tradeMode.text = detail.tradeModeName
        tv_goodsPrice.text = "¥${detail.goodsAmount}"

        // Timeline rows, in display order. Every status starts with the transaction number and
        // creation time, and the matching branch below appends its own rows.
        val list: ArrayList<Item> = arrayListOf<Item>()
        list.add(Item("支付流水号:", detail.transactionNo))
        list.add(Item("创建时间:", detail.createTime))
        // A null status becomes "", which matches no branch. Only the two base rows then appear,
        // and the icon and buttons keep their layout state.
        when (detail.orderStatus ?: "") {
            "un_paid" -> {//未付款
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_payTitle.text = "待付款金额"
                // Cancelling is offered only when allowCancelByBusinessUser is "1". A tap logs a
                // statistic and asks for confirmation, and only OK sends cancelData.
                if (detail.allowCancelByBusinessUser == "1") {
                    tv_left.visibility = View.VISIBLE
                    tv_left.text = "取消订单"
                    tv_left.setOnClickListener {
                        YOStatService.post(Key.CancelOrder)
                        alert {
                            message = "确认取消订单么"
                            positiveButton(android.R.string.ok) {
                                cancelData._refreshData("orderSn" to orderSn)
                            }
                            negativeButton(android.R.string.cancel) {}
                        }.show()
                    }
                }
                tv_right.visibility = View.VISIBLE
                tv_right.text = "分享订单"
                tv_right.setOnClickListener {
                    // Shares the order number, the first goods item's thumbnail and the pay amount
                    // through WxUtils.
                    WxUtils.shareToOrder(this@OrderDetailForStoreActivity, orderSn, detail.goodsList.first().thumbImgUrl, detail.payAmount)
                }
                tv_orderDesc.text = "请在 ${detail.cancelExpiryTime} 内付款"
            }
            "un_shipped", "distributed" -> {//待发货
                iv_status.setImageResource(R.drawable.ic_order_status_2)
                tv_left.visibility = View.VISIBLE
                tv_left.text = "申请售后"
                tv_left.setOnClickListener {
                    YOStatService.post(Key.ApplyAfter)
                    startActivity<OrderAfterSaleChooseActivity>("EXTRA-ID" to orderSn)
                }
                list.add(Item("付款时间:", detail.payTime))
                tv_orderDesc.text = "正在备货中，请耐心等待"
            }
            "un_received" -> {//待收货
                iv_status.setImageResource(R.drawable.ic_order_status_3)
                tv_left.visibility = View.VISIBLE
                tv_left.text = "申请售后"
                tv_left.setOnClickListener {
                    YOStatService.post(Key.ApplyAfter)
                    startActivity<OrderAfterSaleChooseActivity>("EXTRA-ID" to orderSn)
                }
                tv_right.visibility = View.VISIBLE
                tv_right.text = "溯源"
                tv_right.setOnClickListener {
                    startActivity<GoodsSourceActivity>("EXTRA-ID" to orderSn)
                }
                list.add(Item("付款时间:", detail.payTime))
                list.add(Item("发货时间:", detail.shippedTime))
                tv_orderDesc.text = "订单已出库，请注意查收"
            }
            "received_by_user", "received_by_sys", "complete" -> {//收货完成
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                tv_right.visibility = View.VISIBLE
                tv_right.text = "溯源"
                tv_right.setOnClickListener {
                    startActivity<GoodsSourceActivity>("EXTRA-ID" to orderSn)
                }
                list.add(Item("付款时间:", detail.payTime))
                list.add(Item("发货时间:", detail.shippedTime))
                list.add(Item("完成时间:", detail.completeTime))
                tv_orderDesc.text = "订单已完成，期待下次光临"
            }
            "canceled_by_user", "canceled_by_sys", "closed", "complete_un_shipped" -> {//关闭
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                list.add(Item("完成时间:", detail.completeTime))
                tv_orderDesc.text = "此交易订单已经关闭"
            }
        }
        // `this` is passed as the click listener, so taps reach onClick below. These listeners are
        // registered only after a detail has loaded.
        tv_logisticsDesc.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)

        // Each goods row loads its thumbnail with Glide and shows the name, spec, "x" plus
        // quantity, expiry date and final price. Tapping a row opens the goods detail by
        // goodsCodeSale.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderDetailEntity.Goods>(R.layout.item_list_order_goods, detail.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderDetailEntity.Goods) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s.thumbImgUrl).into(holder.getView(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_attr).text = s.specName
                holder.getView<TextView>(R.id.tv_count).text = "x" + s.specQty
                holder.getView<TextView>(R.id.tv_date).text = s.expiryDate
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.finalPrice}"
                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailForStoreActivity>("EXTRA-ID" to s.goodsCodeSale)
                }
            }
        }
        tv_orderSn.text = detail.orderSn
        tv_consignee.text = "${detail.consignee}  ${detail.consigneeMobile}"
        tv_status.text = detail.orderStatusDisplayName
        tv_taxPrice.text = "¥${detail.totalTax}"
        tv_earnings.text = "¥${detail.earning}"
        // The earnings row is hidden when earning converts to 0.0. Nothing here makes it visible
        // again.
        if (_Doubles.toDouble(detail.earning) == 0.0) {
            layout_earnings.visibility = View.GONE
        }
        tv_payPrice.text = "¥${detail.payAmount}"
        tv_freight.text = "¥${detail.shippingFee}"
        // The discount is displayed with a leading minus sign. The total shows goodsAmount, the
        // same value as tv_goodsPrice.
        tv_couponPrice.text = "-¥${detail.totalDiscount}"
        tv_totalPrice.text = "¥${detail.goodsAmount}"
        tv_address.text = detail.fullAddress

        // This adapter is built after the status branch so that it includes the rows that branch
        // appended, in insertion order.
        recyclerViewTime.adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_order_detail_date, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.getView<TextView>(R.id.tv_message).text = s.message
            }
        }
    }

    /**
     * One timeline row: a fixed label plus a value from the detail, which may be null when that
     * step has not happened.
     */
    data class Item(val name: String, val message: String?)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_logisticsDesc -> {
                startActivity<LogisticsActivity>("EXTRA-ID" to orderSn)
            }
            R.id.tv_orderSn -> {
                // Copies the loaded order number when one exists, otherwise the number from the
                // intent.
                _Systems.copy(this, data?.orderSn ?: orderSn)
                showToast("复制成功")
            }
        }
    }
}
