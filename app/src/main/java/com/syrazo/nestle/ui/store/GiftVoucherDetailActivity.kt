/*
 * Shows one gift voucher's redemption record and lets the user copy its redeem code or open
 * GiftWriteDialog. onCreate reads the id, initView wires clicks and the dialog, and initRequest
 * asks Api.GiftWriteInfo for that id. On completion, initData stores the entity and sets views and
 * section visibility from its delivery, express and status fields. When the dialog calls back, the
 * screen returns RESULT_OK and closes. data stays null until the first response, and onClick may
 * run before then.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.GiftWriteDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.activity_gift_voucher_info.*

@Deprecated("未使用")
class GiftVoucherDetailActivity : BaseActivity() {

    // Null until initData runs; onClick reads it with safe calls.
    private var data: GiftWriteInfoEntity? = null
    private lateinit var id: String
    private lateinit var loadData: LoadData<GiftWriteInfoEntity>
    private lateinit var dialog: GiftWriteDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_voucher_info)
        // The !! throws if "EXTRA-ID" is absent, so callers must always supply it.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GiftWriteInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<GiftWriteInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GiftWriteInfoEntity>) {
                initData(result.data)
            }
        })
        // Sends the voucher id as the "id" parameter.
        loadData._refreshData("id" to id)
    }

    fun initData(data: GiftWriteInfoEntity) {
        this.data = data

        //配送方式：1为快递发货，显示收件人姓名，手机号码，地址；2时隐藏地址
        when (data.deliveryType ?: "") {
            "1" -> {
                // A null deliveryType is mapped to "", and it matches neither branch, like any
                // value other than "1" or "2". In that case layout_address keeps its
                // layout-defined visibility.
                layout_address.visibility = View.VISIBLE
                // Built as a _Span chain: the label given to newSpan with the tag drawable applied
                // through setImage, then a space, then the address.
                tv_address.text = _Span.newSpan("收货地址")
                    .setImage(R.drawable.ic_gift_address_tag)
                    .append(" ")
                    .append(data.address)
                    .build()
                tv_name.text = data.receiver + " " + data.phone
            }
            "2" -> {
                layout_address.visibility = View.GONE
            }
        }

        //快递发货
        if (data.expressCode.isNullOrEmpty()) {
            // Hidden for both null and empty express codes, so "" also hides the logistics block.
            layout_logistics.visibility = View.GONE
        } else {
            layout_logistics.visibility = View.VISIBLE
            tv_companyName.text = data.expressCompany
            tv_logistics.text = data.expressCode
            tv_sendDate.text = data.sendDate
        }

        //发货状态为1或2时隐藏操作栏；核销方式为2时按配送方式显示操作
        when {
            (data.sendStatus == "1" || data.sendStatus == "2") -> {
                // Branches are checked in order, so sendStatus "1" or "2" hides the bar whatever
                // writeOffType is.
                layout_bottom.visibility = View.GONE
            }
            // For example, writeOffType "2" with deliveryType "1" shows "快递发货", and with "2" shows
            // "会员提货". Any other deliveryType leaves layout_bottom unchanged.
            data.writeOffType == "2" -> {
                when (data.deliveryType ?: "") {
                    "1" -> {
                        layout_bottom.visibility = View.VISIBLE
                        tv_confirm.text = "快递发货"
                    }
                    "2" -> {
                        layout_bottom.visibility = View.VISIBLE
                        tv_confirm.text = "会员提货"
                    }
                }
            }
            else -> {
                layout_bottom.visibility = View.GONE
            }
        }

        // MultiTransformation applies its transformations in order: the image is centre-cropped
        // first, and the 10 dp rounded corners are then cut from the cropped result.
        Glide.with(iv_image)
            .load(data.giftImg?.refererUrl())
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(10.dp())
                    )
                )
            )
            .into(iv_image)
        tv_giftName.text = data.voucherName
        // String plus renders a null redeemCode as the text "null".
        tv_code.text = "兑换码：" + data.redeemCode
        tv_date.text = data.verifyDate
        tv_voucher.text = data.verifyName
        tv_store.text = data.shopName
        tv_validDate.text = data.useStartTime + " ~ " + data.useEndTime
        tv_desc.text = data.remarks
    }

    private fun initView() {
        // The activity itself is the click listener; its onClick override dispatches on the view
        // id.
        tv_code.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        //删除线
        tv_code.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        //核销弹窗
        dialog = GiftWriteDialog(this)
        // Both callback arguments are ignored; any callback ends the screen with RESULT_OK.
        dialog._setOnCallBackListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                showToast("已复制到剪贴板")
                // Before the first response, data is null, so null is passed as the text to copy.
                _Systems.copy(this, data?.redeemCode)
            }
            R.id.tv_confirm -> {
                // Hands the dialog the current entity, which is null if the tap comes before the
                // first response.
                dialog.setData(data)
                dialog.show()
            }
        }
    }
}
