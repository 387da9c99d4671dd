/*
 * Shows one order's details, fetched by order code, and lets the user act on that order. onCreate
 * reads the order code from the launching intent. initView then wires the clicks and the title
 * fade, and initRequest builds two requests and starts the detail load. When the load completes,
 * initData stores the entity in data and fills the masked receiver, the amounts, goods, discounts,
 * an info list and the status-dependent views; onClick later reads that same data. A successful
 * cancel returns RESULT_OK and closes the screen, and a RESULT_OK from the after-sales screen
 * (request code 11) reloads the detail.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsSourceActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

class OrderDetailActivity : BaseActivity() {

    /**
     * Taken from the intent extra in onCreate and sent with every request and with the screens
     * opened from onClick.
     */
    private lateinit var orderCode: String
    /**
     * Assigned only in initData, after the detail load completes; the onClick branches that read
     * it rely on that having happened first.
     */
    private lateinit var data: OrderInfoEntity
    /**
     * Cancel request, fired only from the confirmation dialog in onClick.
     */
    private lateinit var cancelData: LoadData<Void>
    /**
     * Detail request; kept as a field so onActivityResult can reload it.
     */
    private lateinit var loadData: LoadData<OrderInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initFullScreen()
        setContentView(R.layout.activity_order_detail)

        // The !! makes a missing extra throw here, so every later use of orderCode may assume a
        // non-null value.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!

        // initView runs after setContentView because it looks up views in the inflated layout;
        // initRequest also needs the scroll view for its loading helper.
        initView()
        initRequest()
    }


    private fun initRequest() {
        // On completion the server message is shown and RESULT_OK is set before finish, so the
        // screen that opened this one can tell that the order changed.
        cancelData = LoadData(Api.OrderCancel, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        loadData = LoadData(Api.OrderInfo, this)
        // The helper is given the scroll view and this same loadData. Its completion callback is
        // the only caller of initData inside this class.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderInfoEntity>(findViewById<NestedScrollView>(R.id.scrollView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderInfoEntity>) {
                initData(result.data)
            }
        })

        // Starts the first load; later loads come only from onActivityResult.
        loadData._refreshData("orderCode" to orderCode)
    }

    /**
     * Rebuilds every data-bound view from scratch, so a reload after after-sales simply calls it
     * again with the new entity.
     */
    fun initData(data: OrderInfoEntity) {

        this.data = data

        // Masks the receiver name by length: one character stays as is, "AB" becomes "A*", and
        // "ABCDE" becomes "A*E". A null name or phone contributes an empty string. onClick repeats
        // this same rule when the toggle is turned off.
        findViewById<TextView>(R.id.tv_name).text = "${data.receiver?.let {
            when {
                it.length > 1 -> when (it.length) {
                    2 -> it.take(1) + "*"
                    else -> it.take(1) + "*" + it.takeLast(1)
                }
                else -> it
            }
        } ?: ""} ${if (data.phone != null) _Strings.hideMiddleText(data.phone!!, 3, 4) else ""}"

        // An address of six characters or fewer becomes five stars. A longer one drops its last
        // six characters and appends six stars, so "12345678" shows as "12******".
        findViewById<TextView>(R.id.tv_address).text = "${data.areaNames} ${data.address?.let {
            when {
                it.length <= 6 -> "*****"
                else -> "${it.subSequence(0, it.length - 6)}******"
            }
        } ?: ""}"

        // The totals are shown raw with a ¥ prefix, unlike the item price below, which goes
        // through formatRMB.
        findViewById<TextView>(R.id.tv_goodsTotal).text = "¥${data.goodsTotal}"
        findViewById<TextView>(R.id.tv_freight).text = "¥${data.transFee}"
        findViewById<TextView>(R.id.tv_tax).text = "¥${data.taxes}"
        findViewById<TextView>(R.id.tv_orderAmount).text = "¥${data.finalTotal}"

        findViewById<TextView>(R.id.tv_orderSn).text = data.orderCode

        // Each row of the goods list comes from data.goodsList.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderInfoEntity.Goods>(R.layout.item_list_order_goods2, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderInfoEntity.Goods) {


                // goodsImages may hold several URLs. It is split on "," first, then on ";", and
                // only the first URL is loaded, so "a.jpg,b.jpg" loads a.jpg. A null image gives a
                // null model, and Glide then shows the fallback drawable.
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                    .load(goods.goodsImages?.let { if (it.contains(",")) it.split(",") else if (it.contains(";")) it.split(";") else listOf(it) }?.firstOrNull()?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg))
                    .into(holder.getView<ImageView>(R.id.iv_image))

                // tradeType "1" shows the plain name. Any other value, null included, puts the tag
                // icon span before the name.
                if (data.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" ${goods.goodsName}").build()
                }

                // The text size is set on every bind, so a rebound row never keeps another size.
                holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)


                holder.getView<TextView>(R.id.tv_market).text = formatRMB(goods.priceRetail, 12)

                holder.getView<TextView>(R.id.tv_count).text = "x${goods.buyCount}"

                // goodsType "2" clears the attribute text. Rows are recycled, so it is blanked
                // explicitly rather than left with a previous row's value.
                if (goods.goodsType == "2") {
                    holder.getView<TextView>(R.id.tv_attr).text = ""
                } else {
                    holder.getView<TextView>(R.id.tv_attr).text = goods.attrNames
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerViewTag).adapter = object : _BaseRecyclerAdapter<OrderInfoEntity.Discount>(R.layout.item_list_order_info_discount, data.discountList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, discount: OrderInfoEntity.Discount) {

                // Types "1", "2" and "3" get fixed labels. Any other type, or a null one mapped to
                // "", falls back to the activity name from the server.
                when(discount.type ?: "") {
                    "1" -> holder.getView<TextView>(R.id.tv_name).text = "优惠券抵扣"
                    "2" -> holder.getView<TextView>(R.id.tv_name).text = "特价优惠"
                    "3" -> holder.getView<TextView>(R.id.tv_name).text = "组合优惠"
                    else -> holder.getView<TextView>(R.id.tv_name).text = discount.actName
                }

                // The discount amount is shown as a negative, e.g. 5 becomes "-¥5".
                holder.getView<TextView>(R.id.tv_value).text = "-¥${discount.discountMoney}"
            }
        }

        //基本信息 下单时间 销售门店 销售员工 导购姓名

        val infoList = arrayListOf<IdName>()
        // Order time and shop are always the first two rows. The optional staff rows follow, and
        // the payment rows are appended last, by the status branches below.
        infoList.add(IdName("下单时间", data.createTime))
        infoList.add(IdName("销售门店", data.shopName))

        // Empty or null staff names add no row, so the list can hold from two to four rows before
        // any payment rows.
        if (!data.employeeName.isNullOrEmpty())
            infoList.add(IdName("销售员工", data.employeeName))
        if (!data.guideName.isNullOrEmpty())
            infoList.add(IdName("导购姓名", data.guideName))

        //10 已关闭 20 待支付 23 待确认 30 待发货 40 待收货 100 已完成

        if (data.isShowShareBtn == "1")
            // The share button shows only when the flag equals the string "1".
            findViewById<_TextView>(R.id.tv_share).visibility = VISIBLE
        else
            findViewById<_TextView>(R.id.tv_share).visibility = GONE

        // Cancel is offered only while the order is in status "20".
        if (data.status == "20")
            findViewById<_TextView>(R.id.tv_cancel).visibility = VISIBLE
        else
            findViewById<_TextView>(R.id.tv_cancel).visibility = GONE


        // Each known status sets the title, icon and description. Statuses "30", "40" and "100"
        // also show the source button and add the three payment rows. A status outside these codes
        // leaves these views as they were.
        when (data.status) {

            "10" -> {
                findViewById<TextView>(R.id.tv_status).text = "已关闭"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)

                // A paid but closed order hides the description line entirely.
                if (data.isPayed) {
                    findViewById<TextView>(R.id.tv_statusDesc).text = ""
                    findViewById<TextView>(R.id.tv_statusDesc).visibility = GONE
                } else {
                    findViewById<TextView>(R.id.tv_statusDesc).text = "订单未支付，您已主动取消～"
                }

                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = GONE
            }

            "20" -> {
                findViewById<TextView>(R.id.tv_status).text = "待支付"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已生成"

                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = GONE
            }

            "23" -> {
                findViewById<TextView>(R.id.tv_status).text = "待确认"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_statusDesc).text = "等待客户确认"

                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = GONE
            }

            "30" -> {

                findViewById<TextView>(R.id.tv_status).text = "待发货"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已支付，请耐心等待仓库发货~"
                findViewById<_TextView>(R.id.tv_source).visibility = VISIBLE

                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.paymentNumber))

                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = GONE
            }

            "40" -> {

                findViewById<TextView>(R.id.tv_status).text = "待收货"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已发货，详情咨询客服～"
                findViewById<_TextView>(R.id.tv_source).visibility = VISIBLE

                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.paymentNumber))

                // The logistics block appears only when at least one shipment exists. With several
                // shipments it shows only their count. With exactly one it shows the company and
                // tracking number, plus a copy icon and a copy-on-click.
                if (!data.logisticsList.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsStatus).text = "运输中"

                    if (data.logisticsList!!.size > 1) {
                        findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.logisticsList!!.size}条快递信息，请注意查看"
                    } else {

                        // The click listener is attached only in this single-shipment case; a null
                        // tracking number copies an empty string.
                        data.logisticsList!!.firstOrNull()?.let { logistics ->

                            findViewById<TextView>(R.id.tv_logisticsName).text = "${logistics.logisticsCompanyName} ${logistics.trackingSn}"
                            findViewById<TextView>(R.id.tv_logisticsName).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_copy, 0)
                            findViewById<TextView>(R.id.tv_logisticsName).setOnClickListener {

                                showToast("已复制")
                                _Systems.copy(this, logistics.trackingSn ?: "")
                            }
                        }
                    }
                } else {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = GONE
                }
            }


            "100" -> {

                findViewById<TextView>(R.id.tv_status).text = "已完成"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已完成，您已自动确认收货～"
                findViewById<_TextView>(R.id.tv_source).visibility = VISIBLE

                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.paymentNumber))

                // Same logistics layout as status "40"; only the status label differs.
                if (!data.logisticsList.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsStatus).text = "已完成"

                    if (data.logisticsList!!.size > 1) {
                        findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.logisticsList!!.size}条快递信息，请注意查看"
                    } else {
                        data.logisticsList!!.firstOrNull()?.let { logistics ->

                            findViewById<TextView>(R.id.tv_logisticsName).text = "${logistics.logisticsCompanyName} ${logistics.trackingSn}"
                            findViewById<TextView>(R.id.tv_logisticsName).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_copy, 0)
                            findViewById<TextView>(R.id.tv_logisticsName).setOnClickListener {

                                showToast("已复制")
                                _Systems.copy(this, logistics.trackingSn ?: "")
                            }
                        }
                    }
                } else {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = GONE
                }
            }
        }


        // The secondary title and icon copy whatever the branch above set, so they must be read
        // after the when block.
        findViewById<TextView>(R.id.tv_status2).text = findViewById<TextView>(R.id.tv_status).text
        findViewById<ImageView>(R.id.iv_status2).setImageDrawable(findViewById<ImageView>(R.id.iv_status).drawable)

        // Built after the status branches, so it includes any payment rows they appended.
        findViewById<RecyclerView>(R.id.recyclerViewInfo).adapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, infoList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: IdName) {
                holder.getView<TextView>(R.id.tv_name).text = item.id
                holder.getView<TextView>(R.id.tv_value).text = item.name
            }
        }

        // isShowASBtn is compared with true, so a null value hides the after-sales button.
        if (data.isShowASBtn == true)
            findViewById<_TextView>(R.id.tv_after).visibility = VISIBLE
        else
            findViewById<_TextView>(R.id.tv_after).visibility = GONE
    }

    private fun initView() {

        _Activitys.setStatusBarTextColor(this, false)

        // All of these views route to this activity's onClick, which switches on the view id.
        findViewById<LinearLayout>(R.id.tv_service).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_toggle).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_source).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_after).setOnClickListener(this)

        // Scroll distance over which the title bar fades from transparent to opaque.
        val transAlphaHeight = 35.dp();

        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->

            if(scrollY >= transAlphaHeight) {
                // Past transAlphaHeight the alpha is pinned at 1 and only written when it differs, so
                // repeated scroll events do no work.
                if(findViewById<LinearLayout>(R.id.layout_title).alpha != 1f) {
                    findViewById<LinearLayout>(R.id.layout_title).alpha = 1f
                }
            } else {

                // Alpha grows linearly with the scroll offset. If transAlphaHeight were 100 px, a
                // scrollY of 25 would give an alpha of 0.25.
                findViewById<LinearLayout>(R.id.layout_title).alpha = scrollY * 1f / transAlphaHeight
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {

            // The toggle's selected state decides which form is shown: selected shows the full
            // receiver, phone and address, and unselected reapplies the masking from initData.
            R.id.iv_toggle -> {
                findViewById<_ImageView>(R.id.iv_toggle).isSelected = !findViewById<_ImageView>(R.id.iv_toggle).isSelected

                if (findViewById<_ImageView>(R.id.iv_toggle).isSelected) {
                    findViewById<TextView>(R.id.tv_name).text = "${data.receiver} ${data.phone}"
                    findViewById<TextView>(R.id.tv_address).text = "${data.areaNames} ${data.address}"
                } else {
                    findViewById<TextView>(R.id.tv_name).text = "${data.receiver?.let {
                        when {
                            it.length > 1 -> when (it.length) {
                                2 -> it.take(1) + "*"
                                else -> it.take(1) + "*" + it.takeLast(1)
                            }
                            else -> it
                        }
                    } ?: ""} ${if (data.phone != null) _Strings.hideMiddleText(data.phone!!, 3, 4) else ""}"

                    findViewById<TextView>(R.id.tv_address).text = "${data.areaNames} ${data.address?.let {
                        when {
                            it.length <= 6 -> "*****"
                            else -> "${it.subSequence(0, it.length - 6)}******"
                        }
                    } ?: ""}"
                }
            }

            R.id.tv_service -> {
                // The order code is passed inside a "custom_field_1=" string together with a
                // source label.
                Intents.internalStartActivity(this, KefuActivity::class.java, arrayOf("SOURCE" to "订单详情",
                    "SFSAFAFS" to "custom_field_1=$orderCode"));
            }

            R.id.tv_after -> {
                // Request code 11 is the one onActivityResult checks before reloading the detail.
                Intents.internalStartActivityForResult(this, AfterRequestActivity::class.java, 11, arrayOf("JASJFSALFJSA" to orderCode));
            }

            R.id.tv_logistics -> {
                // Passes the tracking numbers of every shipment, in list order, along with the
                // order code.
                Intents.internalStartActivity(this, OrderLogisticsActivity::class.java, arrayOf("JASJFSALFJSA" to orderCode, "SFSAFAFS" to data.logisticsList!!.map { it.trackingSn }));
            }

            R.id.tv_cancel -> {
                // The request is sent only from the dialog's confirm callback, with a fixed cancel
                // reason. The completion listener set in initRequest then finishes the screen.
                DialogUtils.showAlertDialog(this, R.drawable.ic_dialog_status_warn, "提示", "确认取消该订单吗？", 0, false, "取消", "确定") {

                    cancelData._refreshData("orderCode" to orderCode, "cancelReason" to "APP取消订单")
                }
            }

            R.id.tv_orderSn -> {
                // Copies the displayed text, which initData set to data.orderCode.
                _Systems.copy(this, findViewById<TextView>(R.id.tv_orderSn).text.toString())
                showToast("已复制到剪贴板")
            }

            R.id.tv_share -> {

                // The shared image follows the same split rule as the goods list: the first URL of
                // the first goods item, or null when there is none.
                WXUtils.shareOrder(this, data.shopId, data.employeeId, data.orderCode, data.finalTotal, data.goodsList?.firstOrNull()?.goodsImages?.let { if (it.contains(",")) it.split(",") else if (it.contains(";")) it.split(";") else listOf(it) }?.firstOrNull())
            }

            R.id.tv_source -> {
                // Uses only the first goods item's batch number and quantity. If the list is null
                // or empty, nothing is opened.
                data.goodsList?.firstOrNull()?.let {
                    Intents.internalStartActivity(this, GoodsSourceActivity::class.java, arrayOf("JASJFSALFJSA" to it.wrBatchSn, "ASDFASDFASF" to it.quantity))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the after-sales screen triggers the reload, and the reload
        // reaches initData again through the listener set in initRequest.
        if(resultCode == Activity.RESULT_OK && requestCode == 11) {
            loadData._reLoadData(true)
        }
    }
}
