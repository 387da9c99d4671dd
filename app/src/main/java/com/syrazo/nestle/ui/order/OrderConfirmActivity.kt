/*
 * Shows the order confirmation screen. It reads the goods list, order source, activity rule and
 * buy count from the launching intent, asks the server for an order preview, and fills in the
 * address, goods (with the contents of any bundle), totals, discounts, freight and express choice.
 * Picking an address or an express sends the preview request again with the current parameters, so
 * the totals on screen come from the server's reply. Submitting sends the same parameters to the
 * create-order request; on success it opens the payment screen with the returned order code,
 * reports RESULT_OK and finishes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.JoinOrderGoodsActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

import kotlinx.android.synthetic.main.activity_order_confirm.*

import org.json.JSONArray

/**
 * <pre>
 *     desc   :确认订单
 * </pre>
 */
class OrderConfirmActivity : BaseActivity() {
    /**
     * Starts null, so the first preview lets the server choose the address; it is then taken from
     * the preview's address or from the address picker result.
     */
    private var addressId: String? = null
    private var actRuleId: String? = null
    /**
     * Set only from the address picker; while it is null, both requests send the stored store's id
     * instead.
     */
    private var shopId: String? = null
    /**
     * Defaults to "1" when the extra is missing; only "2" can show the package discount row.
     */
    private var orderSource = "1"
    private var buyCount: String? = null
    private lateinit var goodsParam: JSONArray
    /**
     * Currently chosen express, kept across preview refreshes and matched again by expressCode
     * against each new list.
     */
    private var express: OrderPreviewEntity.Express? = null
    /**
     * Last preview received; the express dialog, the coupon dialog and the append-goods action
     * read from it.
     */
    private var data: OrderPreviewEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_confirm)
        // These extras must be read before initRequest, because its first refreshData sends them.
        orderSource = intent?.getStringExtra("ASDA") ?: "1"
        goodsParam = JSONArray(intent?.getStringExtra("SFSAFAFS"))
        actRuleId = intent?.getStringExtra("EXTRA-ID")
        buyCount = intent?.getStringExtra("ASDFASDFASF")
        initView()
        initRequest()
    }

    private lateinit var createData: LoadData<CreateOrderEntity>
    private lateinit var orderData: LoadData<OrderPreviewEntity>
    private fun initRequest() {
        createData = LoadData(Api.OrderCreate, this)
        // On success, the payment screen is started before this screen reports RESULT_OK and
        // finishes, so the caller learns that an order was created.
        createData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateOrderEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                Intents.internalStartActivity(this@OrderConfirmActivity, OrderPayActivity::class.java, arrayOf("JASJFSALFJSA" to result.data.orderCode))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        orderData = LoadData(Api.OrderPreview, this)
        // Loading and error states are drawn into layout_context; on an error the message is also
        // shown as a toast.
        orderData._setOnLoadingListener(object : LoadingHelper<OrderPreviewEntity>(findViewById(R.id.layout_context), orderData) {
            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<OrderPreviewEntity>?, isAPIError: Boolean, error_message: String?) {
                super.__onError(errorView, request, data, isAPIError, error_message)
                showToast(error_message)
            }

            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderPreviewEntity>) {
                initData(result.data)
            }
        })
        // First preview, sent with no address and no express code.
        refreshData()
    }

    /**
     * Sends every parameter from current state, so any change (address, shop, express) takes
     * effect by calling this again.
     */
    private fun refreshData() {
        orderData._refreshData(
                "actRuleId" to actRuleId,
                "orderSource" to orderSource,
                "buyCount" to buyCount,
                "addressId" to addressId,
                "expressCode" to express?.expressCode,
                "goodsList" to goodsParam,
                "shopId" to (shopId ?: UserInfoManager.getStore()?.id)
        )
    }

    fun initData(data: OrderPreviewEntity) {
        this.data = data
        val address = data.address
        //未设置地址
        tv_emptyAddress.visibility = if (address == null || address.id == "0")
            View.VISIBLE else View.GONE
        if (address != null) {
            addressId = address.id
            if (address.isDefault == "1") {
                // The placeholder "a" span carries the default-address icon, which is followed by
                // the area and street text.
                tv_address.text = _Span.newSpan("a")
                        .setImage(R.drawable.ic_order_address_default)
                        .append(" ${address.areaNames} ${address.address}")
                        .build()
            } else
                tv_address.text = "${address.areaNames} ${address.address}"
            tv_name.text = "${address.contact} ${address.phone}"
        }

        // A new adapter is built for each preview response, so the list always matches the latest
        // goodsList.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderPreviewEntity.Goods>(R.layout.item_list_order_goods, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderPreviewEntity.Goods) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this)
                            .load(item.goodsImages?.getAnyUrls()?.firstOrNull()?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                holder.getView<TextView>(R.id.tv_market).text = item.priceOriginal.formatRMB(12)
                holder.getView<TextView>(R.id.tv_market).setTextColor(resources.getColor(R.color.font_themeBlack))
                holder.getView<TextView>(R.id.tv_count).text = "x${item.buyCount}"

                // Bundle goods ("2") get a nested list of their bundleGoodsList; otherwise it is
                // hidden, which is needed because recycled holders may still show a previous
                // bundle's list.
                if (item.goodsType == "2") {
                    //组合商品
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object: _BaseRecyclerAdapter<OrderPreviewEntity.Goods>(R.layout.item_list_order_goods4, item.bundleGoodsList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderPreviewEntity.Goods) {
                            holder.getView<ImageView>(R.id.iv_image).apply {
                                Glide.with(this)
                                    .load(item.goodsImages?.getAnyUrls()?.firstOrNull()?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                                    .into(this)
                            }
                            holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                            holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                            holder.getView<TextView>(R.id.tv_count).text = "x${item.buyCount}"
                        }
                    }
                } else {
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }
        }
        tv_goodsTotal.text = "¥${data.subTotal.formatAmount()}"
        tv_discount.text = "-¥${data.discountCoupon.formatAmount()}"
        // A null, non-numeric or zero coupon amount counts as 0.0; the row is then hidden and its
        // arrow and click handler are removed, so the coupon dialog cannot open.
        if (data.discountCoupon?.toDoubleOrNull() ?: 0.0 == 0.0) {
            layout_discount.visibility = View.GONE
            tv_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_discount.setOnClickListener(null)
        } else {
            layout_discount.visibility = View.VISIBLE
            tv_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_gray_12, 0)
            tv_discount.setOnClickListener(this)
        }
        tv_freight.text = "¥${data.transFee.formatAmount()}"
        if (!data.freeShippingLabel.isNullOrEmpty()) {
            tv_freightTips.visibility = View.VISIBLE
            tv_freightTips.text = data.freeShippingLabel
        } else {
            tv_freightTips.visibility = View.GONE
        }

        // The package discount row applies only to orderSource "2" with a non-zero
        // discountPackage; in every other case it is hidden.
        if (orderSource == "2") {
            if (data.discountPackage?.toDoubleOrNull() ?: 0.0 == 0.0) {
                layout_groupGoods.visibility = View.GONE
            } else {
                layout_groupGoods.visibility = View.VISIBLE
                tv_groupGoods.text = "-¥${data.discountPackage.formatAmount()}"
            }
        } else {
            layout_groupGoods.visibility = View.GONE
        }
        // The same final total is shown twice, without a currency sign in tv_price and with one in
        // tv_payAmount.
        tv_price.text = data.finalTotal.formatAmount()
        tv_payAmount.text = "¥${data.finalTotal.formatAmount()}"

        if (data.canSelectExpress == "1") {
            layout_express.visibility = View.VISIBLE
        } else {
            layout_express.visibility = View.GONE
        }
        // A previously chosen express that is missing from the new list becomes null. Example:
        // chosen code "A" and new list [B, C] give null here, so B is picked below and the preview
        // is sent again.
        if (express != null) {
            express = data.expressList?.filter { it.expressCode == express?.expressCode }?.firstOrNull()
        }
        // On the first response the first express is chosen and a second preview is requested;
        // that reply finds the code again, so there is no further refresh. With an empty or null
        // list, express stays null and nothing is re-sent.
        if (express == null) {
            data.expressList?.firstOrNull()?.let {
                express = it
                tv_express.text = it.expressName
                refreshData()
            }
        }
        if (data.freeShippingTips.isNullOrEmpty()) {
            layout_tips.visibility = View.GONE
        } else {
            layout_tips.visibility = View.VISIBLE
            tv_tips.text = data.freeShippingTips
        }
        // A server error message blocks submitting until a later preview comes back without one.
        if (!data.errorMsg.isNullOrEmpty()) {
            tv_errorMessage.visibility = View.VISIBLE
            tv_errorMessage.text = data.errorMsg
            tv_submit.isEnabled = false
        } else {
            tv_submit.isEnabled = true
            tv_errorMessage.visibility = View.GONE
        }
    }

    /**
     * The activity is the click listener for every control; onClick dispatches on the view id.
     */
    private fun initView() {
        tv_submit.setOnClickListener(this)
        layout_address.setOnClickListener(this)
        tv_express.setOnClickListener(this)
        tv_discount.setOnClickListener(this)
        tv_append.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_address -> {
                // Request code 55 is matched in onActivityResult; the current addressId is passed
                // so the picker knows the current address.
                Intents.internalStartActivityForResult(this, AddressActivity::class.java, 55, arrayOf(
                        "ASDA" to 1,
                        "EXTRA-ID" to addressId))
            }
            R.id.tv_express -> {
                DialogUtils.selectItem<OrderPreviewEntity.Express>(this, "快递方式", data?.expressList, express) {
                    express = it
                    tv_express.text = it.expressName
                    refreshData()
                }
            }
            R.id.tv_append -> {
                // Passes the first goods' supplierWareSeatCode; the result for request code 99 is
                // not handled in onActivityResult.
                Intents.internalStartActivityForResult(this, JoinOrderGoodsActivity::class.java, 99, arrayOf("JASJFSALFJSA" to data?.goodsList?.firstOrNull()?.supplierWareSeatCode))
            }
            R.id.tv_discount -> {
                DialogUtils.showOrderCoupon(this, data)
            }
            R.id.tv_submit -> {
                // Uses the same parameter set as the preview, plus a null message, so the order
                // matches what the preview priced.
                createData._refreshData(
                        "actRuleId" to actRuleId,
                        "orderSource" to orderSource,
                        "buyCount" to buyCount,
                        "addressId" to addressId,
                        "expressCode" to express?.expressCode,
                        "goodsList" to goodsParam,
                        "message" to null,
                        "shopId" to (shopId ?: UserInfoManager.getStore()?.id)
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the address picker (55) is handled. A missing or mistyped address
        // extra sets both addressId and shopId to null before the refresh.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    55 -> {
                        val address = data?.getSerializableExtra("SFSAFAFS") as? AddressListEntity.Item
                        addressId = address?.id
                        shopId = address?.shopId
                        refreshData()
                    }
                }
            }
        }
    }
}

/** Splits an image list separated by "," or ";" into single urls. */
private fun String.getAnyUrls(): List<String> = when {
    // The comma is checked first, so "a,b;c" gives ["a", "b;c"]; a string with neither separator
    // becomes a one-item list.
    contains(",") -> split(",")
    contains(";") -> split(";")
    else -> arrayListOf(this)
}

/** Blank gives "", a number is shown with two decimals, anything else as it is. */
private fun String?.formatAmount(): String {
    // Null or blank input yields "", so a missing subtotal shows only "¥"; text that is not a
    // number, such as "abc", is returned unchanged.
    if (this == null || isBlank()) return ""
    return toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: this
}
