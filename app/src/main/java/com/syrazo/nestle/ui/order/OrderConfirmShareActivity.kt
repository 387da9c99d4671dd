/*
 * Shows an order confirmation screen for a goods list passed in as JSON, fetches a server preview
 * and lets the user create or share the order. onCreate reads the mode flag and goods array, wires
 * views in initView, then initRequest builds two loaders and makes the first preview request. Each
 * change of quantity, manual price, address or identity details writes into goodsParam or
 * addressId and calls refreshData again, and initData redraws the page from the response.
 * Submitting either creates the order and shares it, or in the other mode loads the preview once
 * more for sharing.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.AuthListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.helper.AndroidBug5497Workaround
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_order_share.*
import org.json.JSONArray

/** First entry of an image list separated by "," or ";". */
private fun String.splitFirst(): String? {
    // The comma is checked first, so "a.jpg,b.jpg;c.jpg" gives "a.jpg"; split always yields at
    // least one element, so a string without separators comes back whole.
    val list = when {
        contains(",") -> split(",")
        contains(";") -> split(";")
        else -> arrayListOf(this)
    }
    return list.firstOrNull()
}

class OrderConfirmShareActivity : BaseActivity() {
    /**
     * Selects create mode (address, identity and coupon rows shown, order created on submit) or
     * the mode that shares the preview instead.
     */
    private var isCreateOrder = true
    /**
     * Sent as "source" with every preview request; onCreate sets it to "3" or "5" by mode.
     */
    private var sourceParam = "3"
    /**
     * Taken from the latest preview's address or from the address picker, and sent with every
     * preview and create request.
     */
    private var addressId: String? = null
    private lateinit var orderData: LoadData<OrderPreviewEntity>
    private lateinit var createData: LoadData<CreateOrderEntity>
    /**
     * Only the element at index 0 is edited, with buyCount and manualPrice; the whole array is
     * sent as "goodsList".
     */
    private lateinit var goodsParam: JSONArray
    private var manualPrice: String? = null
    /**
     * Latest preview; read by the share call after creation, by the coupon dialog and by the
     * submit check.
     */
    internal var data: OrderPreviewEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_share)
        // With no intent the default of true stays.
        isCreateOrder = intent?.getBooleanExtra("ASDA", isCreateOrder) ?: isCreateOrder
        goodsParam = JSONArray(intent?.getStringExtra("SFSAFAFS"))
        // Views hidden here in share mode are not shown again by initData.
        if (isCreateOrder) {
            sourceParam = "3"
            layout_address.visibility = View.VISIBLE
            tv_authEmpty.visibility = View.VISIBLE
            layout_coupon.visibility = View.VISIBLE
        } else {
            sourceParam = "5"
            layout_address.visibility = View.GONE
            tv_authEmpty.visibility = View.GONE
            layout_coupon.visibility = View.GONE
        }
        initView()
        initRequest()
    }

    private fun initRequest() {
        createData = LoadData(Api.OrderShareCreate, this)
        // On success the alert can't be dismissed, so the user must press its button; that shares
        // the new order code with the preview's final total and first image, then returns
        // RESULT_OK 500 ms later.
        createData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateOrderEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                DialogUtils.showAlertDialog(this@OrderConfirmShareActivity, R.drawable.ic_dialog_status_ok, "创建成功", "您的订单已创建成功，快分享给您的微信好友完成订单支付吧~", isCancelable = false, btnConfirmName = "分享订单") {
                    WXUtils.shareOrder(this@OrderConfirmShareActivity, UserInfoManager.store?.id, UserInfoManager.store?.employeeId, result.data.orderCode, data?.finalTotal, data?.goodsList?.firstOrNull()?.goodsImages?.splitFirst())
                    tv_submit.postDelayed({
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, 500)
                }

            }
        })
        orderData = LoadData(Api.OrderPreview, this)
        // LoadingHelper is tied to layout_context and the preview loader, and the error callback
        // adds a toast to its handling.
        orderData._setOnLoadingListener(object : LoadingHelper<OrderPreviewEntity>(layout_context, orderData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderPreviewEntity>) {
                // Refreshes redraw the page; the share-mode submit calls _loadData instead of a
                // refresh method, and non-refresh results go to WXUtils.shareGoodsConfirmOrder.
                if (request.isRefresh) {
                    initData(result.data)
                } else {
                    WXUtils.shareGoodsConfirmOrder(this@OrderConfirmShareActivity, result.data)
                }
            }

            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<OrderPreviewEntity>?, isAPIError: Boolean, error_message: String?) {
                super.__onError(errorView, request, data, isAPIError, error_message)
                showToast(error_message)
            }
        })
        refreshData()
    }

    private fun refreshData() {
        // The identity fields are read from the inputs at call time, so every refresh carries
        // whatever the user has typed.
        orderData._refreshDataWithQueue("orderSource" to "1", "addressId" to addressId, "goodsList" to goodsParam, "realIdCard" to edit_idCardNumber.text.toString(), "realName" to edit_name.text.toString(), "source" to sourceParam, "shopId" to UserInfoManager.store?.id)
    }

    internal fun initData(data: OrderPreviewEntity) {
        this.data = data
        // An address whose id is "0" counts as no address, so the empty hint stays visible.
        if (data.address != null && data.address?.id != "0") tv_emptyAddress.visibility = View.GONE
        else tv_emptyAddress.visibility = View.VISIBLE
        // Even the "0" address is stored in addressId and drawn.
        data.address?.let {
            addressId = it.id
            // Default addresses get a leading icon span before the text.
            if (it.isDefault == "1") tv_address.text = _Span.newSpan("a").setImage(R.drawable.ic_order_address_default).append(" " + it.areaNames + " " + it.address).build()
            else tv_address.text = it.areaNames + " " + it.address
            tv_name.text = it.contact + " " + it.phone
        }
        // Elvis binds tighter than ==, so a null or unparseable discount becomes 0.0; "0.00" also
        // hides the row and makes tv_discount inert.
        if (data.discountCoupon?.toDoubleOrNull() ?: 0.0 == 0.0) {
            layout_discount.visibility = View.GONE
            tv_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_discount.setOnClickListener(null)
        } else {
            layout_discount.visibility = View.VISIBLE
            tv_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_gray_12, 0)
            tv_discount.setOnClickListener(this)
        }
        if (data.couponList.isNullOrEmpty()) {
            tv_coupon.text = "无可用优惠券"
            tv_coupon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_coupon.setOnClickListener(null)
        } else {
            // Shows the first coupon's amount, so "15" reads "-¥15".
            tv_coupon.text = "-¥" + data.couponList?.firstOrNull()?.discountMoney
            tv_coupon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_gray2_8, 0)
            tv_coupon.setOnClickListener(this)
        }
        if (isCreateOrder) {
            layout_freight.visibility = View.VISIBLE
            // Blank values show as just "¥", numbers are formatted to two decimals, and text that
            // doesn't parse, such as "free", is shown unchanged; the same pattern repeats below.
            tv_freight.text = "¥" + data.transFee.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it }
            if (data.freeShippingLabel.isNullOrEmpty()) {
                tv_freightTips.visibility = View.GONE
            } else {
                tv_freightTips.visibility = View.VISIBLE
                tv_freightTips.text = data.freeShippingLabel
            }
        } else {
            layout_freight.visibility = View.GONE
        }
        tv_price.text = data.finalTotal.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it }
        tv_payAmount.text = "¥" + data.finalTotal.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it }
        tv_totalTax.text = "¥" + data.taxes.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it }


        // Earnings add the rebate to the shop commission for the main account and to the employee
        // commission otherwise; rebate 3.5 plus commission 1.2 gives 4.7 before formatting.
        if (UserInfoManager.isStoreMainAccount()) {
            tv_earnings.text = "¥" + _Doubles.format(doubleValue(data.showRebateTotal) + doubleValue(data.shopCommission), 2, true)
        } else {
            tv_earnings.text = "¥" + _Doubles.format(doubleValue(data.showRebateTotal) + doubleValue(data.employeeCommission), 2, true)
        }

        // A server error message blocks the order: it is shown and the submit button is disabled
        // until a later preview comes back without one.
        if (data.errorMsg.isNullOrEmpty().not()) {
            tv_errorMessage.visibility = View.VISIBLE
            tv_errorMessage.text = data.errorMsg
            tv_submit.isEnabled = false
        } else {
            tv_submit.isEnabled = true
            tv_errorMessage.visibility = View.GONE
        }
        // Only the first goods entry is drawn.
        data.goodsList?.firstOrNull()?.let {
            Glide.with(iv_image)
                    .load(it.goodsImages?.splitFirst()?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8))))
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg))
                    .into(iv_image)
            tv_goodsName.text = it.goodsName
            tv_attr.text = it.attrNames
            tv_count.text = it.buyCount
            val price = doubleValue(it.price)
            val quantity = it.quantity.toInt()
            // A buyCount that doesn't parse counts as 1 in the totals below.
            val buyCount = it.buyCount?.toIntOrNull() ?: 1
            val priceOriginal = doubleValue(it.priceOriginal)
            // isSelected serves as a once-only flag, so the hint is set on the first preview only;
            // with DecimalFormat("0.##") a value of 12.50 shows as 12.5 and 12.00 as 12.
            if (edit_value.isSelected.not()) {
                edit_value.isSelected = true
                edit_value.setHint("请输入>=" + (it.singlePriceWithTax.orEmpty().let { if (it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) }) + "金额")
            }
            // Unit price is the line price divided by quantity: 100 over 2 shows 50.
            tv_market.text = "¥" + _Doubles.format(price / quantity, 2, true)
            tv_goodsPrice.text = it.singlePriceWithTax.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it }
            tv_tax.text = "（含税" + it.singleTax.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it } + "）"
            // Price 30 with buyCount 3 gives a goods total of 90; the original-price total below
            // uses priceOriginal the same way.
            tv_goodsTotal.text = "¥" + _Doubles.format(price * buyCount, 2, true)
            tv_baseTotalPrice.text = "¥" + _Doubles.format(priceOriginal * buyCount, 2, true)
            // The discount text is updated only when a goods entry exists.
            tv_discount.text = "-¥" + data.discountCoupon.orEmpty().let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: it }
        }
    }

    private fun initView() {
        tv_submit.setOnClickListener(this)
        layout_address.setOnClickListener(this)
        tv_discount.setOnClickListener(this)
        tv_authEmpty.setOnClickListener(this)
        layout_auth.setOnClickListener(this)
        iv_del.setOnClickListener(this)
        iv_add.setOnClickListener(this)
        tv_coupon.setOnClickListener(this)
        iv_hint.setOnClickListener(this)
        // Listeners use the activity itself, whose onClick dispatches by view id.
        AndroidBug5497Workaround.assistActivity(this, 0)
        _SoftKeyboardStateHelper(this)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeight: Int) {
                // The bottom bar is hidden while typing.
                layout_bottom.visibility = View.GONE
            }

            override fun onSoftKeyboardClosed() {
                layout_bottom.visibility = View.VISIBLE
                edit_value.text.toString()
                // The manual price is taken only when the keyboard closes, so typing alone sends
                // nothing; an empty field is still sent as an empty string.
                manualPrice = edit_value.text.toString()
                goodsParam.getJSONObject(0).put("manualPrice", manualPrice)
                refreshData()
            }

        })
        // Only the bracketed title is clickable, and opens WebActivity with the article extras.
        tv_hint.text = _Span.newSpan("1、购买前请点击阅读")
                .append("《跨境法规告知书》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(tv_hint) {
                    Intents.internalStartActivity(this, WebActivity::class.java, arrayOf<Pair<String, Any?>>("ASDA" to "article", Intent.EXTRA_TITLE to "跨境法规告知书", "EXTRA-ID" to "3"))
                }
                .append("了解跨境购买须知；")
                .build()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_hint -> {
                var popImage: android.widget.ImageView = android.widget.ImageView(this)
                popImage.setImageResource(R.drawable.ic_order_pop_hint)
                // The popup is 352 dp wide and not focusable; outside touches dismiss it, and it
                // sits slightly left of and up from iv_hint.
                var popUpWindow = PopupWindow(popImage, dp(352), ViewGroup.LayoutParams.WRAP_CONTENT, false)
                popUpWindow.setOutsideTouchable(true)
                popUpWindow.showAsDropDown(iv_hint, -dp(2), -dp(5));
            }
            R.id.iv_add -> {
                // The count is read from the label, falling back to 1, so "3" becomes 4 both on
                // screen and in goodsParam before the new preview.
                val pos = tv_count.text.toString().toIntOrNull() ?: 1; tv_count.text = "${pos + 1}"
                goodsParam.getJSONObject(0).put("buyCount", pos + 1)
                refreshData()
            }
            R.id.iv_del -> {
                // Decreasing stops at 1; from 1 nothing changes and no request is made.
                val pos = tv_count.text.toString().toIntOrNull() ?: 1; if (pos == 1) return ; tv_count.text = "${pos - 1}"
                goodsParam.getJSONObject(0).put("buyCount", pos - 1)
                refreshData()
            }
            // Request codes 22 and 55 must match the branches in onActivityResult.
            R.id.tv_authEmpty, R.id.layout_auth -> Intents.internalStartActivityForResult(this, UserAuthActivity::class.java, 22, arrayOf<Pair<String, Any?>>())
            R.id.layout_address -> Intents.internalStartActivityForResult(this, AddressActivity::class.java, 55, arrayOf<Pair<String, Any?>>("ASDA" to 1, "EXTRA-ID" to addressId))
            R.id.tv_discount, R.id.tv_coupon -> DialogUtils.showOrderCoupon(this, data)
            R.id.tv_submit -> {
                // Checked again here because the button can be clicked while the last preview
                // reported an error.
                if (data?.errorMsg.isNullOrEmpty().not()) {
                    showToast(data?.errorMsg)
                    return
                }
                val name = edit_name.text.toString().nullOrEmptyHint(null)
                val idCardNumber = edit_idCardNumber.text.toString().nullOrEmptyHint(null)
                // In create mode the source is always "3" and the message null; in share mode the
                // same fields go to the preview loader.
                if (isCreateOrder) createData._refreshData("orderSource" to "1", "addressId" to addressId, "goodsList" to goodsParam, "realIdCard" to idCardNumber, "realName" to name, "message" to null, "source" to "3", "shopId" to UserInfoManager.store?.id)
                else orderData._loadData("orderSource" to "1", "addressId" to addressId, "goodsList" to goodsParam, "realIdCard" to idCardNumber, "realName" to name, "source" to sourceParam, "shopId" to UserInfoManager.store?.id)
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored and the current address and identity stay.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                55 -> {
                    // A missing extra or an item of another type leaves addressId null, and the
                    // refresh then asks for a preview without an address.
                    var item: AddressListEntity.Item? = data?.getSerializableExtra("SFSAFAFS") as? AddressListEntity.Item
                    addressId = item?.id
                    refreshData()
                }
                22 -> {
                    var item: AuthListEntity.Item? = data?.getSerializableExtra("SFSAFAFS") as? AuthListEntity.Item
                    // Both fields are overwritten, with null when no item came back, and the auth
                    // row and empty prompt are toggled to match.
                    edit_name.text = item?.realName
                    edit_idCardNumber.text = item?.idCardNumber
                    if (item != null) {
                        tv_authEmpty.visibility = View.GONE
                        layout_auth.visibility = View.VISIBLE
                    } else {
                        tv_authEmpty.visibility = View.VISIBLE
                        layout_auth.visibility = View.GONE
                    }
                    // The next preview sends the new identity values read from the fields.
                    refreshData()
                }
            }
        }
    }
}
