/*
 * Shows one order's details. It reads an order code from the launching intent, asks the server for
 * the order info, and then renders the data through initData: masked contact details, price rows,
 * nested goods lists, discounts, a status banner, status-specific buttons, payment rows and proof
 * images. Button clicks either open other order screens with the same code under request code 55,
 * confirm receipt through takeData, or toggle between masked and full contact details and show or
 * hide the discount breakdown. When a child screen returns RESULT_OK, this screen also returns
 * RESULT_OK and finishes. A finished cancel request marks the order changed and recreates the
 * activity. A one-second Handler countdown runs only for unpaid orders.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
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
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Dates
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.getItemOrNull
import com.zhusx.kotlin.internalStartActivity
import com.zhusx.kotlin.internalStartActivityForResult

/**
 * Acts as its own click listener, so every clickable view is routed through the single onClick
 * dispatch on view id.
 */
class AppOrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Order code taken from the intent extra. It is sent with the info and receipt requests and
     * passed to every child screen.
     */
    private lateinit var orderCode: String
    private lateinit var loadData: LoadData<AppOrderInfoEntity>
    private lateinit var cancelData: LoadData<Void>
    private lateinit var takeData: LoadData<Void>
    /**
     * Last order rendered by initData. onClick reads it to unmask contact details and to prefill
     * the offline upload, so those clicks must not run before the first load completes.
     */
    private lateinit var data: AppOrderInfoEntity

    /** Set once the order is changed here; kept over recreate() so the caller still gets RESULT_OK. */
    var changed = false

    /**
     * Restores the changed flag before anything else, so that a recreated screen keeps reporting
     * RESULT_OK to its caller even before it reloads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changed = savedInstanceState?.getBoolean("changed") == true
        if (changed) setResult(RESULT_OK)
        initFullScreen()
        setContentView(R.layout.activity_order_detail2)
        // The `!!` throws if the caller did not put a string under this extra key, so every
        // launcher must supply the order code.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    /**
     * Pairs with the read in onCreate. Because the flag is saved here, recreate() after a cancel
     * does not lose it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("changed", changed)
    }

    /**
     * Sets up three loaders that share this activity as context. Only the info loader is fired
     * immediately; the receipt loader waits for the confirm dialog in onClick.
     */
    private fun initRequest() {
        cancelData = LoadData(Api.AppOrderCancel, this)
        cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                setResult(RESULT_OK)
                changed = true
                // recreate() rebuilds the activity. onCreate then runs again, restores changed
                // from the saved state, and reloads the order so the new status is shown.
                recreate()
            }
        })
        // The completion of a receipt confirmation is handled by OrderTakeListener, which is given
        // this activity.
        takeData = LoadData(Api.AppOrderTake, this)
        takeData._setOnLoadingListener(OrderTakeListener(this@AppOrderDetailActivity))
        loadData = LoadData(Api.AppOrderInfo, this)
        // The info response is handled by OrderInfoListener, which receives this activity, the
        // scroll view and the loader itself.
        loadData._setOnLoadingListener(OrderInfoListener(this, findViewById(R.id.scrollView), loadData))
        // Sends the order code as the "code" parameter. The response then drives the whole screen.
        loadData._refreshData("code" to orderCode)
    }

    /**
     * Remaining payment time in seconds. initData sets it for unpaid orders, and run counts it
     * down.
     */
    private var totalS: Long = 0
    private var handler = Handler()
    /**
     * Ticks once a second by re-posting itself until totalS reaches zero, then shows an expired
     * toast instead of posting again.
     */
    private val run = object : Runnable {
        override fun run() {
            // The value is decremented before it is formatted, so the first tick already shows one
            // second less than the computed total. Example: 1200 s displays 0h 19m 59s.
            totalS--
            val h = totalS / 60 / 60 % 24
            val m = totalS / 60 % 60
            val s = totalS % 60
            runOnUiThread { findViewById<TextView>(R.id.tv_statusDesc).text = "请在 ${h}时${m}分${s}秒 内支付～" }
            if (totalS > 0) {
                handler.postDelayed(this, 1000)
            } else {
                runOnUiThread { this@AppOrderDetailActivity.showToast("已超过支付时间，请重新下单！") }
            }
        }
    }

    /**
     * Renders one order snapshot into the views. It can run again on reload, so every branch sets
     * visibility explicitly where it matters.
     */
    internal fun initData(data: AppOrderInfoEntity) {
        this@AppOrderDetailActivity.data = data
        // Cancels any pending tick first, so a second render never leaves two countdowns running
        // on the same label.
        handler.removeCallbacks(run)

        // Masks the receiver's name. A one-character name stays as it is, a two-character name
        // keeps its first character plus "*", and a longer name keeps its first and last
        // characters around one "*". Examples: "Li" → "L*", "Anna" → "A*a". The phone number is
        // masked by _Strings.hideMiddleText with 3 and 4. A null name or phone becomes empty.
        findViewById<TextView>(R.id.tv_name).text = "${data.receiver?.let { if (it.length > 1) it.take(1) + (if (it.length == 2) "*" else "*" + it.takeLast(1)) else it } ?: ""} ${data.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
        // Masks the street address. An address of six characters or fewer becomes five asterisks.
        // A longer one loses its last six characters, which are replaced by six asterisks.
        // Example: "12345678" → "12******".
        findViewById<TextView>(R.id.tv_address).text = "${data.areaNames} ${data.address?.let { if (it.length <= 6) "*****" else it.substring(0, it.length - 6) + "******" } ?: ""}"
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderCode

        // When the permission check holds, all amounts show "***" in place of the numbers, here
        // and in the discount and package rows below.
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
            findViewById<TTFTextView>(R.id.tv_goodsTotal).text = "¥***"
            findViewById<TTFTextView>(R.id.tv_freight).text = "+¥***"
            findViewById<TTFTextView>(R.id.tv_orderAmount).text = "¥***"
            findViewById<TTFTextView>(R.id.tv_coupon).text = "-¥***"
        } else {
            findViewById<TTFTextView>(R.id.tv_goodsTotal).text = "¥" + data.goodsTotal
            findViewById<TTFTextView>(R.id.tv_freight).text = "+¥" + data.transFee
            findViewById<TTFTextView>(R.id.tv_orderAmount).text = "¥" + data.finalTotal
            findViewById<TTFTextView>(R.id.tv_coupon).text = "-¥" + data.discountCoupon
        }

        // Goods adapter. Each item can carry its own detailList, which is shown in a nested list.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppOrderInfoEntity.Goods>(com.syrazo.nestle.R.layout.item_list_order_goods, data.detailList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AppOrderInfoEntity.Goods) {
                // 转换 goodsImages 为 List<String>
                val imageField = item.goodsImages
                // The image field can hold several URLs. A comma is checked first, then a
                // semicolon, otherwise the whole string is one URL. Only the first URL is loaded.
                // Example: "a.jpg;b.jpg" loads a.jpg. A null field passes null to Glide.
                val imageUrls = when {
                    imageField == null -> null
                    imageField.contains(",") -> imageField.split(",").map { it }
                    imageField.contains(";") -> imageField.split(";").map { it }
                    else -> mutableListOf(imageField)
                }?.toList()

                // 加载第一张图片
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                    .load(imageUrls?.firstOrNull()?.let { refererUrl(it) })
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))))
                    .into(holder.getView(R.id.iv_image))

                holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                holder.getView<TextView>(R.id.tv_market).text = formatRMB(item.price, 12)
                holder.getView<TextView>(R.id.tv_count).text = "x${item.buyCount}"
                val detailList = item.detailList
                // Both branches set the attribute text and the nested list's visibility, so a
                // recycled holder never keeps the previous item's state.
                if (detailList != null && detailList.isNotEmpty()) {
                    holder.getView<TextView>(R.id.tv_attr).text = ""
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    // Child rows use the goods4 layout and show their own attributes. The parent
                    // row's attribute line is cleared above.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppOrderInfoEntity.Goods>(R.layout.item_list_order_goods4, detailList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AppOrderInfoEntity.Goods) {
                            // 转换 goodsImages 为 List<String>
                            val imageField = item.goodsImages
                            val imageUrls = when {
                                imageField == null -> null
                                imageField.contains(",") -> imageField.split(",").map { it }
                                imageField.contains(";") -> imageField.split(";").map { it }
                                else -> mutableListOf(imageField)
                            }?.toList()

                            // 加载第一张图片
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                .load(imageUrls?.firstOrNull()?.let { refererUrl(it) })
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))))
                                .into(holder.getView(R.id.iv_image))

                            holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                            holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                            holder.getView<TextView>(R.id.tv_count).text = "x${item.buyCount}"
                        }
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }

            // Shows the empty layout when the order has no goods.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        // The toggle arrow and the click handlers for the breakdown exist only when there are
        // discounts. Otherwise the arrow is hidden and no click is registered on either view.
        if (data.discountList.isNullOrEmpty()) {
            findViewById<_ImageView>(R.id.iv_discount).visibility = View.GONE
        } else {
            findViewById<_ImageView>(R.id.iv_discount).visibility = View.VISIBLE
            findViewById<_ImageView>(R.id.iv_discount).setOnClickListener(this)
            findViewById<TTFTextView>(R.id.tv_coupon).setOnClickListener(this)
            // Discount rows hide their tag icon and show each activity description with its
            // amount, masked under the same permission rule.
            findViewById<_RecyclerView>(R.id.recyclerViewTag).adapter = object : _BaseRecyclerAdapter<AppOrderInfoEntity.Discount>(com.syrazo.nestle.R.layout.item_list_order_discount, data.discountList) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AppOrderInfoEntity.Discount) {
                    holder.getView<View>(R.id.iv_tag).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_name).text = item.actDesc
                    if (UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(R.id.tv_discount).text = "-¥***"
                    } else {
                        holder.getView<TextView>(R.id.tv_discount).text = "-¥" + item.discountMoney
                    }
                }
            }
        }

        // The package-discount row appears only when isPackage is "1". It is hidden otherwise.
        if ("1" == data.isPackage) {
            findViewById<LinearLayout>(R.id.layout_groupGoods).visibility = View.VISIBLE
            if (UserInfoManager.isChildStoreNoBuyPermission()) {
                findViewById<TTFTextView>(R.id.tv_groupGoods).text = "-¥***"
            } else {
                findViewById<TTFTextView>(R.id.tv_groupGoods).text = "-¥" + data.discountPackage
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_groupGoods).visibility = View.GONE
        }

        // Label/value pairs for the info list. The creation time is always first, and the status
        // branch below appends payment rows.
        val infoList = mutableListOf<IdName>()
        infoList.add(IdName("下单时间", data.createTime))
        // Each status code sets the banner text, icon, description, logistics block and the action
        // buttons it allows. Any other code leaves those views as they were.
        when (data.status) {
            "10" -> {
                findViewById<TextView>(R.id.tv_status).text = "已关闭"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                findViewById<TextView>(R.id.tv_statusDesc).text = ""
                findViewById<TextView>(R.id.tv_statusDesc).visibility = View.GONE
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }

            "20" -> {
                findViewById<TextView>(R.id.tv_status).text = "待支付"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_pay).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                // Computes the seconds left as the creation time plus the auto-cancel window
                // (minutes × 60 000 ms), minus now, divided by 1000. Example: created at 10:00:00
                // with a 30-minute window, viewed at 10:10:00, gives 1200 s.
                totalS = (_Dates.toDate(data.createTime, "yyyy-MM-dd HH:mm:ss").time + data.d2bOrderAutoCancelCommission * 60 * 1000 - System.currentTimeMillis()) / 1000
                // The countdown starts only while time remains. Otherwise the expired text is
                // shown at once.
                if (totalS > 0) {
                    handler.post(run)
                } else {
                    findViewById<TextView>(R.id.tv_statusDesc).text = "已超过支付时间，请重新下单！"
                }
            }

            "21" -> {
                findViewById<TextView>(R.id.tv_status).text = "待上传"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                // For paymentType "1" the upload button is shown, and a rejection reason, if
                // present, replaces the waiting text.
                if ("1" == data.paymentType) {
                    findViewById<_TextView>(R.id.tv_upload).visibility = View.VISIBLE
                    if (data.offlineRejectionReason.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_statusDesc).text = "订单未确认，请耐心等待平台确认～"
                    } else {
                        findViewById<TextView>(R.id.tv_statusDesc).text = data.offlineRejectionReason
                    }
                } else {
                    findViewById<TextView>(R.id.tv_statusDesc).text = "订单未确认，请耐心等待平台确认～"
                }

                infoList.add(IdName("支付方式", data.paymentTypeName))
            }

            "22" -> {
                findViewById<TextView>(R.id.tv_status).text = "待确认"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单未确认，请耐心等待平台确认~"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE

                // Re-upload and cancel are offered here only for paymentType "1". The waiting text
                // is the same for every payment type.
                if ("1" == data.paymentType) {
                    findViewById<_TextView>(R.id.tv_upload2).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                }

                infoList.add(IdName("支付方式", data.paymentTypeName))
            }

            "30" -> {
                findViewById<TextView>(R.id.tv_status).text = "待发货"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已支付，请耐心等待仓库发货~"

                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.orderSnPay))

                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_after).visibility = View.VISIBLE
            }

            "40" -> {
                findViewById<TextView>(R.id.tv_status).text = "待收货"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已发货，详情咨询客服～"

                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.orderSnPay))

                // With more than one shipment, only the shipment count is shown. With exactly one,
                // the carrier and tracking number are shown, and tapping copies the tracking
                // number.
                if (!data.logisticsVoList.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_logistics2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsStatus).text = "运输中"
                    if ((data.logisticsVoList?.size ?: 0) > 1) {
                        findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.logisticsVoList.size}条快递信息，请注意查看"
                    } else {
                        data.logisticsVoList.firstOrNull()?.let { logistics ->
                            findViewById<TextView>(R.id.tv_logisticsName).text = "${logistics.logisticsCompanyName} ${logistics.trackingSn}"
                            findViewById<TextView>(R.id.tv_logisticsName).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_copy, 0)
                            // Copies an empty string when the tracking number is null.
                            findViewById<TextView>(R.id.tv_logisticsName).setOnClickListener { showToast("已复制"); _Systems.copy(this, logistics.trackingSn ?: "") }
                        }
                    }
                } else {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }

                findViewById<_TextView>(R.id.tv_take).visibility = View.VISIBLE
            }

            "100" -> {
                findViewById<TextView>(R.id.tv_status).text = "已完成"
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已完成，您已自动确认收货～"

                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.orderSnPay))

                // Same logistics rendering as the "40" branch, with a different status label and
                // no confirm-receipt button.
                if (!data.logisticsVoList.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_logistics2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsStatus).text = "已完成"
                    if ((data.logisticsVoList?.size ?: 0) > 1) {
                        findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.logisticsVoList.size}条快递信息，请注意查看"
                    } else {
                        data.logisticsVoList.firstOrNull()?.let { logistics ->
                            findViewById<TextView>(R.id.tv_logisticsName).text = "${logistics.logisticsCompanyName} ${logistics.trackingSn}"
                            findViewById<TextView>(R.id.tv_logisticsName).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_order_copy, 0)
                            findViewById<TextView>(R.id.tv_logisticsName).setOnClickListener { showToast("已复制"); _Systems.copy(this, logistics.trackingSn ?: "") }
                        }
                    }
                } else {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
            }
        }
        // Copies the banner text and icon into the second status views. This must run after the
        // status branch so it picks up the values just set.
        findViewById<TextView>(R.id.tv_status2).text = findViewById<TextView>(R.id.tv_status).text
        findViewById<ImageView>(R.id.iv_status2).setImageDrawable(findViewById<ImageView>(R.id.iv_status).drawable)

        // Binds each pair as a name on the left and a value on the right.
        findViewById<RecyclerView>(R.id.recyclerViewInfo).adapter = object : _BaseRecyclerAdapter<IdName>(com.syrazo.nestle.R.layout.item_list_order_info, infoList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: IdName) {
                holder.getView<TextView>(R.id.tv_name).text = item.id
                holder.getView<TextView>(R.id.tv_value).text = item.name
            }
        }

        // Proof images are shown only for paymentType "1" with a non-empty proof list. Up to three
        // entries (positions 0, 1 and 2) fill the three slots, and missing positions leave their
        // slot untouched.
        if ("1" == data.paymentType) {
            if (!data.proof.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
                // Tapping a slot opens the photo viewer with a one-element list holding just that
                // image.
                val image1 = data.proof.getItemOrNull(0)
                if (image1 != null) {
                    findViewById<ImageView>(R.id.iv_image1).visibility = View.VISIBLE
                    Glide.with(findViewById<ImageView>(R.id.iv_image1))
                        .load(refererUrl(image1))
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                        .into(findViewById<ImageView>(R.id.iv_image1))
                    findViewById<ImageView>(R.id.iv_image1).setOnClickListener {
                        internalStartActivity(PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(image1))
                    }
                }
                val image2 = data.proof.getItemOrNull(1)
                if (image2 != null) {
                    findViewById<ImageView>(R.id.iv_image2).visibility = View.VISIBLE
                    Glide.with(findViewById<ImageView>(R.id.iv_image2))
                        .load(refererUrl(image2))
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                        .into(findViewById<ImageView>(R.id.iv_image2))
                    findViewById<ImageView>(R.id.iv_image2).setOnClickListener {
                        internalStartActivity(PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(image2))
                    }
                }
                val image3 = data.proof.getItemOrNull(2)
                if (image3 != null) {
                    findViewById<ImageView>(R.id.iv_image3).visibility = View.VISIBLE
                    Glide.with(findViewById<ImageView>(R.id.iv_image3))
                        .load(refererUrl(image3))
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
                        .into(findViewById<ImageView>(R.id.iv_image3))
                    findViewById<ImageView>(R.id.iv_image3).setOnClickListener {
                        internalStartActivity(PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(image3))
                    }
                }
            }
        }

        // When placeOrder is "1" and the store's shopType is "2", every action button is hidden,
        // overriding whatever the status branch made visible.
        if ("1" == data.placeOrder) {
            if (UserInfoManager.store?.shopType == "2") {
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_pay).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_take).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_after).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_upload).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_upload2).visibility = View.GONE
            }
        }
    }

    /**
     * Wires click handling and the title-bar fade. It has no order data yet, since the request
     * starts afterwards in initRequest.
     */
    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        findViewById<LinearLayout>(R.id.tv_service).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_pay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_take).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_logistics2).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_after).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_upload).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_upload2).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_toggle).setOnClickListener(this)

        // The title bar's alpha rises linearly with the scroll offset over this distance:
        // scrolling half of dp(35) gives 0.5. From dp(100) onward the alpha is pinned to 1.
        val distance = dp(35)
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= dp(100)) {
                // Writes the alpha only when it is not already 1, so scroll events past the
                // threshold do no work.
                if (findViewById<LinearLayout>(R.id.layout_title).alpha != 1.0f) {
                    findViewById<LinearLayout>(R.id.layout_title).alpha = 1.0F
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_title).alpha = 1F * scrollY / distance
            }
        })
    }

    /**
     * Dispatches on view id. The cancel, pay, after-sale and upload screens are all launched with
     * request code 55, and onActivityResult reacts to that code.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_toggle -> {
                // Flips the eye toggle. When it is selected, the full name, phone and address are
                // shown; when not, the same masking as initData is reapplied.
                findViewById<_ImageView>(R.id.iv_toggle).isSelected = !findViewById<_ImageView>(R.id.iv_toggle).isSelected
                if (findViewById<_ImageView>(R.id.iv_toggle).isSelected) {
                    findViewById<TextView>(R.id.tv_name).text = "${data.receiver} ${data.phone}"
                    findViewById<TextView>(R.id.tv_address).text = "${data.areaNames} ${data.address}"
                } else {
                    findViewById<TextView>(R.id.tv_name).text = "${data.receiver?.let { if (it.length > 1) it.take(1) + (if (it.length == 2) "*" else "*" + it.takeLast(1)) else it } ?: ""} ${data.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
                    findViewById<TextView>(R.id.tv_address).text = "${data.areaNames} ${data.address?.let { if (it.length <= 6) "*****" else it.substring(0, it.length - 6) + "******" } ?: ""}"
                }
            }

            R.id.tv_orderSn -> {
                // Copies whatever the order number view currently shows, which is the orderCode
                // set by initData.
                val orderSn = findViewById<TextView>(R.id.tv_orderSn).text.toString()
                _Systems.copy(this, orderSn)
                showToast("已复制到剪贴板")
            }

            // The arrow and the coupon amount share one toggle state. That state decides whether
            // the discount block and its list are visible.
            R.id.iv_discount, R.id.tv_coupon -> {
                findViewById<_ImageView>(R.id.iv_discount).isSelected = !findViewById<_ImageView>(R.id.iv_discount).isSelected
                if (findViewById<_ImageView>(R.id.iv_discount).isSelected) {
                    findViewById<LinearLayout>(R.id.layout_discount).visibility = View.VISIBLE
                    findViewById<_RecyclerView>(R.id.recyclerViewTag).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_discount).visibility = View.GONE
                    findViewById<_RecyclerView>(R.id.recyclerViewTag).visibility = View.GONE
                }
            }

            R.id.tv_cancel -> { // 取消订单
                internalStartActivityForResult(OrderCancelActivity::class.java, 55, "JASJFSALFJSA" to orderCode)
            }

            R.id.tv_pay -> { // 支付
                internalStartActivityForResult(OrderPayActivity::class.java, 55, "JASJFSALFJSA" to orderCode)
            }

            R.id.tv_take -> { // 确认收货
                // Sends the receipt request only after the user confirms the dialog.
                DialogUtils.showAlertDialog2(this, "确定收到商品？") {
                    takeData._refreshData("code" to orderCode)
                }
            }

            // Both logistics entries open the same tracking screen. It is not launched for a
            // result.
            R.id.tv_logistics, R.id.tv_logistics2 -> { // 查看物流
                internalStartActivity(AppOrderLogisticsActivity::class.java, "JASJFSALFJSA" to orderCode)
            }

            R.id.tv_after -> { // 申请售后
                internalStartActivityForResult(AppAfterRequestActivity::class.java, 55, "JASJFSALFJSA" to orderCode)
            }

            R.id.tv_upload -> {
                internalStartActivityForResult(OrderOfflineUploadActivity::class.java, 55, "JASJFSALFJSA" to orderCode)
            }

            R.id.tv_upload2 -> {
                // Prefills the upload screen with the payer, remark and proof already submitted,
                // so the user edits rather than starts over.
                val submit = OfflineSubmitEntity(data.payer, data.payRemark, data.proof)
                internalStartActivityForResult(OrderOfflineUploadActivity::class.java, 55, "JASJFSALFJSA" to orderCode, "SFSAFAFS" to submit)
            }

            R.id.tv_service -> {
                // Opens customer service, tagging the source and passing the order code in a
                // custom field string.
                internalStartActivity(KefuActivity::class.java, "SOURCE" to "订单详情", "SFSAFAFS" to "custom_field_1=${orderCode}")
            }
        }
    }

    /**
     * Any child screen launched with 55 that returns RESULT_OK ends this screen as well, handing
     * RESULT_OK back so the caller can refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 55) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending countdown tick, so run does not fire and touch views after the
        // activity is gone.
        handler.removeCallbacks(run)
    }
}
