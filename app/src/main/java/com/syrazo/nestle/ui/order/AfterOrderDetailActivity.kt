/*
 * Shows the details of one after-sale refund request and lets the user act on it. onCreate reads
 * the refund number from the intent, wires click and scroll listeners, then starts the detail
 * request, whose result goes through initData to fill every view. A second LoadData, for
 * cancelling, runs only from the confirm dialog. initData keeps the loaded entity in data, which
 * onClick reads later to pass remarks, logistics and proofs to other screens. Both the cancel
 * completion and the logistics-upload callback set RESULT_OK and finish, so the caller can tell
 * the refund changed.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.core.utils._TextViews
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.toJsonString
import kotlinx.android.synthetic.main.activity_after_order_detail.*

class AfterOrderDetailActivity : BaseActivity(), View.OnClickListener {


    // Refund order number taken from the "EXTRA-ID" extra. It is sent as the "refundOrderSn"
    // parameter of both the detail request and the cancel request.
    private lateinit var refundOrderSn: String
    // Detail request; its listener hands the entity to initData.
    private lateinit var loadData: LoadData<AfterInfoEntity>
    // Cancel request with no payload; only its message is shown.
    private lateinit var cancelData: LoadData<Nothing>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_after_order_detail)
        // The !! makes the activity throw at start if the extra is absent. This must run before
        // initRequest, which uses the value right away.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        // initView runs after setContentView because the synthetic view references resolve against
        // the inflated layout.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Created before the detail request, but only executed from the confirm dialog in onClick.
        cancelData = LoadData(Api.AfterCancel, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Nothing>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Nothing>) {
                // Shows the server message, then reports RESULT_OK so the opening screen can react
                // before this one closes.
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }

        })
        loadData = LoadData(Api.AfterInfo, this)
        // LoadingHelper receives scrollView and loadData, unlike the cancel listener, which
        // receives only the activity.
        loadData._setOnLoadingListener(object : LoadingHelper<AfterInfoEntity>(scrollView, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterInfoEntity>) {
                initData(result.data)
            }

        })
        // Starts the only detail load. This class has no reload path, so the views reflect this
        // first response.
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        tv_code.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_receptionRemarks.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_photo.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)

        // Fades the title bar in as the content scrolls. Alpha grows linearly from 0 at the top to
        // 1 at dp(35) and stays at 1 past that point.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= dp(35)) {
                layout_title.run {
                    // Skips the setter when the bar is already opaque, so scrolling past the
                    // threshold does not reassign alpha on every event.
                    if (alpha != 1f) {
                        alpha = 1f
                    }
                }
            } else {
                // The 1f factor forces float division; with integers, every scrollY below the
                // threshold would give 0. If dp(35) is 70 px, a scrollY of 35 gives alpha 0.5.
                layout_title.alpha = 1f * scrollY / dp(35)
            }
        })

    }

    // Null until the detail request completes, hence the data?. calls in onClick. Clicks before
    // then pass nulls on.
    private var data: AfterInfoEntity? = null

    fun initData(data: AfterInfoEntity) {
        this.data = data
        tv_orderSn.text = data.orderSn
        tv_orderStatus.text = data.orderStatusName
        tv_way.text = data.reTypeName
        tv_cause.text = data.applicantRemarksNew
        tv_price.text = "¥${data.refundAmount}"
        tv_date.text = data.applyTime
        tv_code.text = data.refundOrderSn
        if (data.receptionRemarks.isNullOrEmpty()) {
            layout_receptionRemarks.visibility = View.GONE
        } else {
            layout_receptionRemarks.visibility = View.VISIBLE
            tv_receptionRemarks.text = data.receptionRemarks
            // The expand arrow appears only when the remark would wrap past one line at a width of
            // dp(260). A single-line remark clears the drawable, so no arrow remains.
            if (_TextViews.getTextViewLine(tv_receptionRemarks, dp(260)) > 1) {
                tv_receptionRemarks.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_down_gray_8,
                    0
                )
            } else {
                tv_receptionRemarks.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
        if (data.remark.isNullOrEmpty()) {
            layout_note.visibility = View.GONE
        } else {
            layout_note.visibility = View.VISIBLE
            tv_note.text = data.remark
        }

        tv_count.text = data.refundNum
        // For reType "2", the proofs are reached through the tv_photo row and the attachment grid
        // is hidden. For any other type, the photo row is hidden and attachments are shown inline.
        if (data.reType == "2") {
            if (data.proofs.isNullOrEmpty()) {
                layout_photo.visibility = View.GONE
            } else {
                layout_photo.visibility = View.VISIBLE
            }
            recyclerView2.visibility = View.GONE

        } else {
            layout_photo.visibility = View.GONE
            val attachments = data.attachments
            if (attachments.isNullOrEmpty()) {
                recyclerView2.visibility = View.GONE
            } else {
                recyclerView2.visibility = View.VISIBLE
                recyclerView2.adapter = object : _BaseRecyclerAdapter<AfterInfoEntity.Attachment>(
                    R.layout.item_grid_image_show,
                    attachments
                ) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        position: Int,
                        attachment: AfterInfoEntity.Attachment
                    ) {
                        holder.getView<ImageView>(R.id.iv_image).run {
                            Glide.with(this)
                                .load(attachment.fileUrl?.refererUrl())
                                .into(this)
                        }
                        // Each thumbnail opens the photo viewer with a one-element list holding
                        // only its own URL.
                        holder.rootView.setOnClickListener {
                            Intents.internalStartActivity(
                                this@AfterOrderDetailActivity,
                                PhotoViewActivity::class.java,
                                "SFSAFAFS" to arrayListOf(attachment.fileUrl)
                            )
                        }
                    }
                }
            }
        }
        // Each refund line is drawn from its originalOrderDetail when present. Without it, only
        // the name is shown and the other fields are blanked.
        recyclerView.adapter = object : _BaseRecyclerAdapter<AfterInfoEntity.RefundGoods>(
            R.layout.item_list_order_goods2,
            data.refundGoodsList
        ) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: AfterInfoEntity.RefundGoods
            ) {
               s.originalOrderDetail?.let {goods ->
                   holder.getView<ImageView>(R.id.iv_image).run {
                       Glide.with(this)
                           .load(goods.goodsImages?.let {
                               // A comma list wins over a semicolon list, and only the first entry
                               // is loaded. For example, "a.jpg,b.jpg" loads "a.jpg",
                               // "a.jpg;b.jpg" loads "a.jpg", and a string with no separator is
                               // loaded whole. A null goodsImages passes null to Glide, which then
                               // shows the fallback drawable.
                               if (it.contains(",")) {
                                   goods.goodsImages?.split(",")
                               } else if (it.contains(";")) {
                                   goods.goodsImages?.split(";")
                               } else {
                                   arrayListOf(goods.goodsImages)
                               }
                           }?.firstOrNull()?.refererUrl())
                           .apply(
                               RequestOptions.bitmapTransform(
                                   MultiTransformation(
                                       CenterCrop(),
                                       RoundedCorners(dp(12))
                                   )
                               ).error(R.drawable.round_gray_12_bg)
                                   .placeholder(R.drawable.round_gray_12_bg)
                                   .fallback(R.drawable.round_gray_12_bg)
                           )
                           .into(this)
                   }
                   holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                   holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                   holder.getView<TextView>(R.id.tv_market).text =
                       "¥${goods.priceOriginal}"
                   holder.getView<TextView>(R.id.tv_count).text = "x${goods.buyCount}"
                   // goodsType "2" hides the attribute text. Every branch writes tv_attr, so a
                   // recycled row keeps no old value.
                   if (goods.goodsType == "2") {
                       holder.getView<TextView>(R.id.tv_attr).text = ""
                   } else {
                       holder.getView<TextView>(R.id.tv_attr).text = goods.attrNames
                   }
               } ?: run {
                   holder.getView<ImageView>(R.id.iv_image).run {
                       // Clearing cancels any Glide request still pending on this recycled
                       // ImageView, so a previous row's image cannot land on top of the
                       // placeholder.
                       Glide.with(this).clear(this)
                       setImageResource(R.drawable.round_gray_12_bg)
                   }
                   holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                   holder.getView<TextView>(R.id.tv_market).text = ""
                   holder.getView<TextView>(R.id.tv_count).text = ""
                   holder.getView<TextView>(R.id.tv_attr).text = ""
               }
            }

        }

        // The == true tests treat a null flag like false, so the address, cancel and return
        // controls stay hidden unless the server sets the flag.
        if (data.isShowUploadLogistics == true) {
            layout_address.visibility = View.VISIBLE
            tv_address.visibility = View.VISIBLE
            tv_name.visibility = View.VISIBLE
            tv_address.text = _Span.newSpan("默认")
                .setImage(R.drawable.ic_after_address)
                .append(" ${data.returnAddress}")
                .build()
            tv_name.text = "${data.returnReceiver}  ${data.returnPhone}"
        } else {
            layout_address.visibility = View.GONE
            tv_address.visibility = View.GONE
            tv_name.visibility = View.GONE
        }
        if (data.isShowCancelRefund == true) {
            tv_cancel.visibility = View.VISIBLE
        } else {
            tv_cancel.visibility = View.GONE
        }
        if (data.isShowGoodsReturnBtn == true) {
            tv_return.visibility = View.VISIBLE
        } else {
            tv_return.visibility = View.GONE
        }

        // A null status falls to the else branch. This block runs after the address block, so a
        // refunding or finished request with logistics entries shows layout_address even when
        // isShowUploadLogistics had hidden it.
        when (data.reStatu ?: "") {
            "REFUND_ING",
            "WAIT_REFUND" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_6)
                iv_status2.setImageResource(R.drawable.ic_order_status_6)
                tv_statusDesc.text = "卖家正在打款中，请耐心等待"
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_address.visibility = View.VISIBLE
                    layout_logistics.visibility = View.VISIBLE
                    // With two or more parcels, only the count is shown; for example, three
                    // entries give a "有3条..." message. With one parcel, its company name and
                    // tracking code are joined by a space.
                    if (data.logisticsList!!.size > 1) {
                        tv_logistics.text = "有${data.logisticsList!!.size}条快递信息，请注意查看"
                    } else {
                        tv_logistics.text = data.logisticsList!!.firstOrNull()?.run {
                            "$logisticsCompanyName $trackingCode"
                        }
                    }
                }
            }
            "WAIT_AUDIT" -> {
                // This empty text is overwritten below by reStatuName, which every branch reaches.
                tv_status.text = ""
                iv_status.setImageResource(R.drawable.ic_order_status_7)
                iv_status2.setImageResource(R.drawable.ic_order_status_7)
                tv_statusDesc.text = "商家正加紧处理中，请耐心等待"
                layout_logistics.visibility = View.GONE
            }
            "FINISH" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "卖家已退款，感谢惠顾~"
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_address.visibility = View.VISIBLE
                    layout_logistics.visibility = View.VISIBLE
                    if (data.logisticsList!!.size > 1) {
                        tv_logistics.text = "有${data.logisticsList!!.size}条快递信息，请注意查看"
                    } else {
                        tv_logistics.text = data.logisticsList!!.firstOrNull()?.run {
                            "$logisticsCompanyName $trackingCode"
                        }
                    }
                }
            }
            "CLOSE" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                iv_status2.setImageResource(R.drawable.ic_order_status_5)
                tv_statusDesc.text = "售后流程已取消~"
                layout_logistics.visibility = View.GONE
            }
            else -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = ""
                layout_logistics.visibility = View.GONE
            }
        }


        // The title mirrors the status name, so both show the same text after load.
        tv_status.text = data.reStatuName
        tv_title.text = tv_status.text
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                // Copies the refund number as displayed, which initData set from
                // data.refundOrderSn.
                _Systems.copy(this, tv_code.text.toString())
                showToast("已复制到剪贴板")
            }
            R.id.tv_service -> Intents.internalStartActivity(
                this,
                KefuActivity::class.java,
                "SOURCE" to "售后详情"
            )
            R.id.tv_receptionRemarks -> DialogUtils.showKefuRemark(this, data?.receptionRemarks)
            // Passes "1" under "ASDA", the refund number, and the tracking codes of all logistics
            // entries in order. Before the load completes, the last two are null.
            R.id.tv_logistics -> Intents.internalStartActivity(
                this,
                OrderLogisticsActivity::class.java,
                "ASDA" to "1",
                "JASJFSALFJSA" to data?.refundOrderSn,
                "SFSAFAFS" to data?.logisticsList?.map {
                    it.trackingCode
                }
            )
            R.id.tv_photo -> Intents.internalStartActivity(
                this,
                AfterOrderPhotoDisplayActivity::class.java,
                "SFSAFAFS" to data?.proofs?.run { toJsonString() }
            )
            // When DialogUtils invokes the trailing lambda, this screen closes with RESULT_OK, the
            // same way a completed cancel does.
            R.id.tv_return -> DialogUtils.showUploadLogistics(this,true,refundOrderSn,data?.run { refundAmount }){
                setResult(RESULT_OK)
                finish()
            }
            R.id.tv_cancel -> DialogUtils.showAlertDialog2(
                this,
                "确认撤掉售后退单吗？","确定"
            ) {
                // Only confirmation triggers the cancel request. Its result is handled by the
                // listener set in initRequest.
                cancelData._refreshData("refundOrderSn" to refundOrderSn)
            }
        }
    }


}
