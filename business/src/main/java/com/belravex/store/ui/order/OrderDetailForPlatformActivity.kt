/*
 * Shows one platform order's detail screen, fetched by the order number passed in the "EXTRA-ID"
 * extra, and lets the user act on it according to its status. onCreate registers with EventBus and
 * builds four requests: the order detail and the first logistics entry load at once, while cancel
 * and confirm-receipt fire only after an alert is confirmed. When the detail arrives, initView
 * stores the entity in data, wires click listeners, picks visible views and timeline rows by
 * orderStatus and may start a payment countdown. Finishing with RESULT_OK tells the caller the
 * order changed; a finished countdown or a child result of RESULT_OK calls recreate to reload the
 * screen from scratch.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.entity.order.OrderDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.widget.dialog.PayDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Dates
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Systems

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The lifecycle is strict: EventBus registration in onCreate is paired with unregistration in
 * onDestroy, and recreate passes through both, so one instance never stays registered twice.
 */
class OrderDetailForPlatformActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned only in initView, before any of the listeners that read it (comment, pay, copy) are
     * attached, so onClick never sees it uninitialized.
     */
    private lateinit var data: OrderDetailEntity
    /**
     * Rebuilt on every initView; changeStoreInfo reads its orderSn to tell whether a payment was
     * started from this screen.
     */
    private var payDialog: PayDialog? = null
    /**
     * Throws at startup if the "EXTRA-ID" extra is missing, because of the non-null assertion in
     * onCreate.
     */
    private lateinit var orderSn: String
    private lateinit var loadData: LoadData<OrderDetailEntity>
    private lateinit var cancelData: LoadData<Void>
    private lateinit var takeData: LoadData<Void>
    private lateinit var logisticsData: LoadData<List<LogisticsTotalEntity>>
    /**
     * Non-null only while an unpaid order with tradeMode "0" is counting down to cancelExpiryTime.
     */
    private var timer: CountDownTimer? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        orderSn = intent?.getStringExtra("EXTRA-ID")!!
        EventBus.getDefault().register(this)
        initRequest()
    }

    /**
     * Only loadData and logisticsData start at once; cancelData and takeData are configured here
     * but sent later from onClick.
     */
    private fun initRequest() {
        logisticsData = LoadData<List<LogisticsTotalEntity>>(Api.LogisticsTotal, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<List<LogisticsTotalEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                    // Only the first logistics entry is used; with an empty list tv_logisticsDesc
                    // stays in its layout state and nothing is shown.
                    val logistics = (result.data as List<LogisticsTotalEntity>).firstOrNull()
                    if (logistics != null) {
                        findViewById<TextView>(R.id.tv_logisticsDesc).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_logisticsDesc).text = logistics.description ?: ""
                    }
                }
            })
            _refreshData("orderSn" to orderSn)
        }
        cancelData = LoadData<Void>(Api.OrderCancel, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderDetailForPlatformActivity) {

                // A successful cancel toasts the server message and finishes with RESULT_OK so the
                // opening screen can refresh its list.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            })
        }
        takeData = LoadData<Void>(Api.OrderConfirm, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderDetailForPlatformActivity) {
                // Confirm-receipt ends the same way as cancel: toast, RESULT_OK, finish.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        loadData = LoadData<OrderDetailEntity>(Api.OrderDetail, this).apply {
            // The listener is built with layout_context and passes the parsed entity to initView
            // once the request completes; all view binding waits for this callback.
            _setOnLoadingListener(object : LoadingHelper<OrderDetailEntity>(layout_context, this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderDetailEntity>) {
                    initView(result.data)
                }
            })
            _refreshData("orderSn" to orderSn)
        }
    }

    private fun initView(result: OrderDetailEntity) {
        data = result
        tv_logisticsDesc.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_afterSale.setOnClickListener(this)
        tv_take.setOnClickListener(this)
        tv_comment.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_pay.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)
        // Stops any countdown left from an earlier call before a new one may be assigned below, so
        // two timers never write to tv_date.
        timer?.cancel()
        payDialog = PayDialog(this)
        // The timeline rows always begin with transaction number and creation time; each status
        // branch below appends its own time rows in order.
        val source: ArrayList<Item> = ArrayList();
        source.add(Item("支付流水号:", result.transactionNo))
        source.add(Item("创建时间:", result.createTime))
        tv_note.text = result.userRemark
        when (result.orderStatus) {
            "un_paid" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_payTitle.setText("待付款金额")
                tv_orderDesc.text = "请在 ${result.cancelExpiryTime} 内付款"
                layout_tools.visibility = View.GONE
                // Only tradeMode "0" gets the countdown and pay bar; other trade modes leave
                // layout_pay as the layout defines it.
                if (result.tradeMode == "0") {
                    // An unparsable expiry string gives null, and then no countdown or pay bar is
                    // shown.
                    var date = _Dates.toDate(result.cancelExpiryTime, "yyyy-MM-dd HH:mm:ss")
                    if (date != null) {
                        var overTime = date.time - System.currentTimeMillis()
                        // At least one second must remain; an expiry already passed or under a
                        // second away leaves the pay bar hidden instead of starting a timer with a
                        // non-positive span.
                        if (overTime > 1000) {
                            tv_date.text = result.cancelExpiryTime
                            layout_pay.visibility = View.VISIBLE
                            timer = object : CountDownTimer(overTime, 1000) {
                                override fun onFinish() {
                                    // When the deadline passes the activity is recreated, so the
                                    // detail is fetched again and the server's new status decides
                                    // what is shown.
                                    recreate()
                                }

                                override fun onTick(p0: Long) {
                                    // Worked example: p0 = 3,725,400 ms gives 3725 s, hour 1,
                                    // minute 62 % 60 = 2, second 5, so the first format shows 1h
                                    // 2m 5s; larger units are dropped once they reach zero.
                                    val tempOverTime = p0 / 1000
                                    val hour = tempOverTime / 3600
                                    val minute = (tempOverTime / 60) % 60
                                    val second = tempOverTime % 60
                                    if (hour > 0) {
                                        tv_date.text = "${hour}时${minute}分${second}秒"
                                    } else if (minute > 0) {
                                        tv_date.text = "${minute}分${second}秒"
                                    } else {
                                        tv_date.text = "${second}秒"
                                    }

                                }
                            }.start()
                        }
                    }
                }
            }
            "un_confirm" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_payTitle.setText("待付款金额")
                tv_orderDesc.text = "请在 ${result.cancelExpiryTime} 内付款"
                layout_tools.visibility = View.GONE
                if (result.tradeMode == "0") {
                    var date = _Dates.toDate(result.cancelExpiryTime, "yyyy-MM-dd HH:mm:ss")
                    if (date != null) {
                        var overTime = date.time - System.currentTimeMillis()
                        if (overTime > 1000) {
                            tv_date.text = result.cancelExpiryTime
                            layout_pay.visibility = View.VISIBLE
                            // Runs after initView already set this as tv_pay's listener, so the
                            // lambda below replaces it and onClick's tv_pay branch is not reached
                            // for this status.
                            tv_pay.text = "上传支付凭证"
                            // offline payment: the pay button opens the voucher upload instead of the pay dialog
                            tv_pay.setOnClickListener {
                                // Request code 22 is handled in onActivityResult, which recreates
                                // the screen when the upload returns RESULT_OK.
                                startActivityForResult<UploadOfflinePayActivity>(22, "EXTRA-ID" to orderSn, "value" to result.payVoucher)
                            }
                            timer = object : CountDownTimer(overTime, 1000) {
                                override fun onFinish() {
                                    recreate()
                                }

                                override fun onTick(p0: Long) {
                                    val tempOverTime = p0 / 1000
                                    val hour = tempOverTime / 3600
                                    val minute = (tempOverTime / 60) % 60
                                    val second = tempOverTime % 60
                                    if (hour > 0) {
                                        tv_date.text = "${hour}时${minute}分${second}秒"
                                    } else if (minute > 0) {
                                        tv_date.text = "${minute}分${second}秒"
                                    } else {
                                        tv_date.text = "${second}秒"
                                    }

                                }
                            }.start()
                        }
                    }
                }
            }
            "distributed", "un_shipped" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_2)
                tv_orderDesc.text = "正在备货中，请耐心等待"
                source.add(Item("付款时间:", result.payTime))
                tv_afterSale.visibility = View.VISIBLE
            }
            "un_received" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_3)
                tv_orderDesc.text = "订单已出库，请注意查收"
                source.add(Item("付款时间:", result.payTime))
                source.add(Item("发货时间:", result.shippedTime))
                tv_afterSale.visibility = View.VISIBLE
                tv_take.visibility = View.VISIBLE
            }
            "complete", "received_by_user", "received_by_sys" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                tv_orderDesc.text = "订单已完成，期待下次光临"
                source.add(Item("付款时间:", result.payTime))
                source.add(Item("发货时间:", result.shippedTime))
                source.add(Item("完成时间:", result.completeTime))
                tv_comment.visibility = View.VISIBLE
            }
            "complete_un_shipped", "closed", "canceled_by_sys", "canceled_by_user" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                tv_orderDesc.text = "此交易订单已经关闭"
                source.add(Item("完成时间:", result.completeTime))
            }
            else -> {
            }
        }
        // Each goods row opens the goods detail by goodsCodeSale.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderDetailEntity.Goods>(R.layout.item_list_order_goods, result.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: OrderDetailEntity.Goods) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image).load(t.thumbImgUrl).into(image)
                holder.getView<TextView>(R.id.tv_name).text = t.goodsNameSale
                holder.getView<TextView>(R.id.tv_attr).text = t.specName
                holder.getView<TextView>(R.id.tv_count).text = "x${t.specQty}"
                holder.getView<TextView>(R.id.tv_date).text = t.expiryDate
                holder.getView<TextView>(R.id.tv_price).text = "¥${t.finalPrice}"
                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailForPlatformActivity>("EXTRA-ID" to t.goodsCodeSale)
                }
            }
        }
        tv_orderSn.text = result.orderSn
        tv_consignee.text = result.consignee + "  " + result.consigneeMobile
        tv_status.text = result.orderStatusDisplayName
        tv_taxPrice.text = "¥" + result.totalTax
        tv_earnings.text = "¥" + result.earning;
        if (_Doubles.toDouble(result.earning) == 0.0) {
            layout_earnings.visibility = View.GONE
        }
        tv_payPrice.text = "¥" + result.payAmount
        tv_freight.text = "¥" + result.shippingFee
        tv_couponPrice.text = "-¥" + result.totalDiscount
        tv_totalPrice.text = "¥${result.goodsAmount}"
        tv_address.text = result.fullAddress
        // Built last so that every time row added by the status branch above is included.
        recyclerViewTime.adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_order_detail_date, source) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: Item) {
                holder.getView<TextView>(R.id.tv_name).text = t.name
                holder.getView<TextView>(R.id.tv_message).text = t.message
            }
        }
    }

    /**
     * Every view handled here gets this listener only inside initView, so a click implies the
     * detail has loaded.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The description line and the logistics button both lead to the same tracking screen.
            R.id.tv_logisticsDesc -> {
                startActivity<LogisticsActivity>("EXTRA-ID" to orderSn)
            }
            R.id.tv_logistics -> {
                startActivity<LogisticsActivity>("EXTRA-ID" to orderSn)
            }
            R.id.tv_comment -> {
                // The goods list is passed to the comment screen as a Gson JSON string under the
                // "data" key.
                startActivity<OrderCommentActivity>("EXTRA-ID" to orderSn, "data" to Gson().toJson(data.goodsList))
            }
            R.id.tv_afterSale -> {
                YOStatService.post(Key.ApplyAfter)
                startActivity<OrderAfterSaleChooseActivity>("EXTRA-ID" to orderSn)
            }
            R.id.tv_take -> {
                YOStatService.post(Key.TakeOrder)
                alert {
                    message = "确认收货么"
                    positiveButton(android.R.string.ok) {
                        // Only sends the request; the outcome is handled by takeData's listener
                        // from initRequest.
                        takeData._refreshData("orderSn" to orderSn)
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_cancel -> {
                alert {
                    message = "确认取消订单么"
                    positiveButton(android.R.string.ok) {
                        // As with receipt, the alert only sends the request and cancelData's
                        // listener finishes the screen.
                        cancelData._refreshData("orderSn" to orderSn)
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_pay -> {
                // Uses the loaded order's number and payment amount, not the intent extra.
                payDialog?.showPay(data.orderSn, data.payAmount)
            }
            R.id.tv_orderSn -> {
                // Copies the order number to the clipboard through _Systems.copy, falling back to
                // the intent value.
                _Systems.copy(this, data?.orderSn ?: orderSn)
                showToast("复制成功")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel();
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default EventBus; only two exact literals act, and any
     * other string is ignored.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        if ("2131321" == info) {
            // Acts only when payDialog holds a non-null orderSn, then opens PaySuccessActivity
            // with that number before finishing with RESULT_OK.
            payDialog?.orderSn?.let {
                startActivity<PaySuccessActivity>("EXTRA-ID" to payDialog!!.orderSn)
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else if ("12312" == info) {
            // The other matching literal finishes with RESULT_OK without opening any screen.
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts, so a RESULT_OK from any child screen reloads the order.
        if (Activity.RESULT_OK == resultCode)
            recreate()
    }

    /**
     * One timeline row: a fixed label and a possibly null value from the order entity.
     */
    data class Item(val name: String, val message: String?)
}
