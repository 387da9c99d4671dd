/*
 * Shows one after-sales refund or return request, whose id comes from the launching intent, and
 * lets the user act on it. onCreate restores the cancelled flag, reads the id, wires the clicks
 * and the title fade in initView, and only then starts the info request in initRequest. initData
 * fills every section from the loaded entity and keeps it in data, which onClick later reads for
 * the logistics, remark and upload actions. The cancel request is built up front but is sent only
 * after the user confirms in a dialog.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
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
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.core.utils._TextViews
import com.zhusx.core.utils._Views
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.startActivity

/**
 * 售后详情页面
 */
class AppAfterOrderDetailActivity : BaseActivity() {

    /**
     * Holds the detail request for AppAfterInfo. It is lateinit and assigned in initRequest, so
     * reading it before onCreate has run throws.
     */
    private lateinit var loadData: LoadData<AppAfterInfoEntity>
    /**
     * Holds the cancel request, which returns no body. It is built in initRequest, and the only
     * place that fires it is the confirm callback of the tv_cancel dialog.
     */
    private lateinit var cancelData: LoadData<Void>

    /**
     * This is the id passed in the intent. Both requests and the upload dialog use it, while the
     * logistics screen gets the server's data?.refundOrderSn instead.
     */
    private lateinit var refundOrderSn: String

    /**
     * Stays null until initData runs, so taps handled before the load finishes pass nulls through
     * the safe calls in onClick.
     */
    private var data: AppAfterInfoEntity? = null

    /** Set once the request is cancelled here; kept over recreate() so the caller still gets RESULT_OK. */
    var cancelled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The comparison with true turns a null bundle on first launch, or a missing key, into
        // false.
        cancelled = savedInstanceState?.getBoolean("cancelled") == true
        // The result code belongs to each Activity instance, so a recreated instance must set
        // RESULT_OK again or the caller would see a cancelled result.
        if (cancelled) setResult(Activity.RESULT_OK)
        initFullScreen()
        setContentView(R.layout.activity_app_after_order_detail)
        // The !! means that a missing "EXTRA-ID" extra throws a NullPointerException while the
        // screen is opening.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        // Listeners are attached before the request starts. Clicks cannot be dispatched until
        // onCreate returns, so cancelData is already built when tv_cancel can be tapped.
        initView()
        // refundOrderSn is read first because initRequest sends it as the request parameter.
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the flag that onCreate reads back, so a cancel survives configuration changes and
        // process recreation.
        outState.putBoolean("cancelled", cancelled)
    }

    private fun initRequest() {
        cancelData = LoadData<Void>(Api.AppAfterCancel, this)
        cancelData._setOnLoadingListener(CancelLoadingListener(this))
        loadData = LoadData(Api.AppAfterInfo, this)
        // The info listener receives this activity, the scroll view and loadData itself.
        loadData._setOnLoadingListener(InfoLoadingListener(this, findViewById(R.id.scrollView), loadData))
        // Sends the request with one parameter named refundOrderSn, which holds the id taken from
        // the intent.
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_receptionRemarks).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_return).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_cancel).setOnClickListener(this)
        // The fade distance is 35dp in pixels, so it depends on screen density. At 3x density px
        // is 105.
        val px = 35.dp()
        // The title bar's alpha follows the scroll offset below the threshold. With px = 105 and
        // scrollY = 52, alpha is about 0.495, and from 105 upward it stays at 1.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= 35.dp()) {
                val layoutTitle = findViewById<LinearLayout>(R.id.layout_title)
                // Once the bar is fully opaque, this check skips setting the alpha again on every
                // further scroll event.
                if (layoutTitle.alpha != 1.0f)
                    layoutTitle.alpha = 1.0f
            } else {
                // Multiplying by 1.0f makes the division a float division. Integer division would
                // give 0 for every offset below the threshold.
                findViewById<LinearLayout>(R.id.layout_title).alpha = scrollY * 1.0f / px
            }
        })
    }

    /**
     * Fills every section of the screen from one loaded entity. Sections with empty data are
     * hidden, and list adapters are replaced on each call.
     */
    fun initData(data: AppAfterInfoEntity) {
        this.data = data

        //订单号
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSn
        //订单状态
        findViewById<TextView>(R.id.tv_orderStatus).text = data.orderStatusName
        //退款方式
        findViewById<TextView>(R.id.tv_way).text = data.reTypeName
        //退款原因
        findViewById<TextView>(R.id.tv_cause).text = data.applicantRemarks
        //退款数量
        findViewById<TextView>(R.id.tv_count).text = data.refundNum
        //退款金额
        if (UserInfoManager.isChildStoreNoBuyPermission()) findViewById<TextView>(R.id.tv_price).text = "¥***"
        else findViewById<TextView>(R.id.tv_price).text = "¥${data.refundAmount}"
        //申请时间
        findViewById<TextView>(R.id.tv_date).text = data.applyTime
        //退款单编号
        findViewById<TextView>(R.id.tv_code).text = data.refundOrderSn
        //备注
        if (!data.remark.isNullOrEmpty()) {
            // The remark row is shown only when the text is non-empty. Otherwise the whole row is
            // hidden.
            findViewById<LinearLayout>(R.id.layout_note).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_note).text = data.remark
        } else findViewById<LinearLayout>(R.id.layout_note).visibility = View.GONE

        findViewById<TextView>(R.id.tv_note).text = data.remark
        //客服备注
        if (!data.receptionRemarks.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_receptionRemarks).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_receptionRemarks).text = data.receptionRemarks
            //判断备注是否为一行，如果不是，展示箭头
            val width: Int = _Views.getWidth(this) - 130.dp()
            val line: Int = _TextViews.getTextViewLine(findViewById<TextView>(R.id.tv_receptionRemarks), width)
            if (line > 1) {
                // A remark longer than one line is collapsed to a single line and gets a down
                // arrow. Tapping it opens the full text through DialogUtils.showKefuRemark in
                // onClick.
                findViewById<TextView>(R.id.tv_receptionRemarks).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_down_gray_8, 0)
                findViewById<TextView>(R.id.tv_receptionRemarks).isSingleLine = true
            } else findViewById<TextView>(R.id.tv_receptionRemarks).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else findViewById<LinearLayout>(R.id.layout_receptionRemarks).visibility = View.GONE

        // reType is compared as a string. Only "2" shows the return address and the receiver line.
        if (data.reType == "2") {
            //退货方式
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            // The span starts with the "默认" label and an image, followed by a space and the return
            // address.
            findViewById<TextView>(R.id.tv_address).text = _Span.newSpan("默认")
                .setImage(R.drawable.ic_after_address)
                .append(" " + data.returnAddress)
                .build()
            findViewById<TextView>(R.id.tv_name).text = data.returnReceiver + "  " + data.returnPhone

        } else {
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
        }

        //退款凭证
        val proof = data.proof
        // When proof is null or empty, the photo section's visibility is left as the layout sets
        // it.
        if (!proof.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_photo).visibility = View.VISIBLE
            // A comma takes priority over a semicolon. For example, "a,b;c" splits into ["a",
            // "b;c"], and text with neither separator becomes a single item.
            val items = when {
                proof.contains(",") -> proof.split(",")
                proof.contains(";") -> proof.split(";")
                else -> arrayListOf(proof)
            }
            findViewById<RecyclerView>(R.id.recyclerViewProof).adapter =
                object : _BaseRecyclerAdapter<String>(R.layout.item_grid_image_show, items) {
                    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: String?) {
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(iv_image).load(s?.refererUrl()).into(iv_image)
                        // A tap opens PhotoViewActivity with a list holding only this image's url.
                        holder.rootView.setOnClickListener {
                            startActivity<PhotoViewActivity>(
                                "SFSAFAFS" to arrayListOf(s)
                            )
                        }
                    }
                }
        }
        //退货相关附件
        if (data.attachments.isNullOrEmpty()) {
            // With no attachments the attachment grid is hidden entirely, rather than shown empty.
            findViewById<RecyclerView>(R.id.recyclerViewAttachments).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewAttachments).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewAttachments).adapter =
                object :
                    _BaseRecyclerAdapter<AppAfterInfoEntity.Attachment>(
                        R.layout.item_grid_image_show,
                        data.attachments
                    ) {
                    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: AppAfterInfoEntity.Attachment) {
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(iv_image).load(s.fileUrl?.refererUrl()).into(iv_image)
                        // As with the proof grid, a tap opens the viewer with just this file's
                        // url.
                        holder.rootView.setOnClickListener {
                            startActivity<PhotoViewActivity>(
                                "SFSAFAFS" to arrayListOf(s.fileUrl)
                            )
                        }
                    }
                }
        }

        //商品列表
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object :
                _BaseRecyclerAdapter<AppAfterInfoEntity.RefundGoods>(
                    R.layout.item_list_order_goods2,
                    data.refundGoodsList
                ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, refundGood: AppAfterInfoEntity.RefundGoods) {
                    // Image, name, price, count and attributes come from originalOrderDetail when
                    // it is present; otherwise the row shows only the name.
                    if (refundGood.originalOrderDetail != null) {
                        // goodsImages uses the same comma-then-semicolon split, and only its first
                        // entry is loaded. A null goodsImages leaves items null.
                        val items = refundGood.originalOrderDetail!!.goodsImages?.let { goodsImages ->
                            when {
                                goodsImages.contains(",") -> goodsImages.split(",")
                                goodsImages.contains(";") -> goodsImages.split(";")
                                else -> arrayListOf(goodsImages)
                            }
                        }
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        // Error, placeholder and fallback all use the same gray rounded drawable,
                        // so a null or failed url still shows a rounded gray box.
                        Glide.with(iv_image).load(items?.firstOrNull()?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(12.dp()))).error(R.drawable.round_gray_12_bg).placeholder(R.drawable.round_gray_12_bg).fallback(R.drawable.round_gray_12_bg))
                            .into(iv_image)
                        holder.getView<TextView>(R.id.tv_name).text = refundGood.goodsName
                        holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                        if (UserInfoManager.isChildStoreNoBuyPermission()) holder.getView<TextView>(R.id.tv_market).text = "¥***"
                        else holder.getView<TextView>(R.id.tv_market).text = "¥${refundGood.originalOrderDetail!!.priceOriginal}"
                        holder.getView<TextView>(R.id.tv_count).text = "x${refundGood.originalOrderDetail!!.buyCount}"
                        // When goodsType is "2", the attribute text is cleared instead of showing
                        // attrNames.
                        if (refundGood.originalOrderDetail!!.goodsType == "2") holder.getView<TextView>(R.id.tv_attr).text = ""
                        else holder.getView<TextView>(R.id.tv_attr).text = refundGood.originalOrderDetail!!.attrNames
                    } else {
                        // Rows are recycled. This branch therefore cancels any pending Glide load
                        // and resets the image and every text, or a reused row would keep the
                        // previous item's picture, price and count.
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(iv_image).clear(iv_image)
                        iv_image.setImageResource(R.drawable.round_gray_12_bg)
                        holder.getView<TextView>(R.id.tv_name).text = refundGood.goodsName
                        holder.getView<TextView>(R.id.tv_market).text = ""
                        holder.getView<TextView>(R.id.tv_count).text = ""
                        holder.getView<TextView>(R.id.tv_attr).text = ""
                    }
                }
            }

        //是否展示上传物流
        if (data.isShowUploadLogistics) findViewById<_TextView>(R.id.tv_return).visibility = View.VISIBLE else findViewById<_TextView>(R.id.tv_return).visibility = View.GONE

        //售后状态
        when (data.reStatu ?: "") {
            "WAIT_AUDIT" -> {
                // WAIT_AUDIT is the only state that makes the cancel button visible. Other states
                // leave it at the layout's default. tv_status is overwritten again after this when
                // block.
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).text = ""
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_7)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_7)
                findViewById<TextView>(R.id.tv_statusDesc).text = "商家正加紧处理中，请耐心等待"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
            "CLOSE" -> {
                // A closed request shows no logistics section.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_5)
                findViewById<TextView>(R.id.tv_statusDesc).text = "售后流程已取消~"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
            "REFUND_ING", "WAIT_REFUND" -> {
                // While the refund is in progress, the logistics section appears only when there
                // is at least one entry, and the address row is shown along with it.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_6)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_6)
                findViewById<TextView>(R.id.tv_statusDesc).text = "卖家正在打款中，请耐心等待"
                if (data.logisticsList.isNullOrEmpty()) findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                else {
                    findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE

                    // With several entries, the row shows their count. For example, 3 entries give
                    // "有3条快递信息，请注意查看". A single entry shows its company name and tracking code.
                    if ((data.logisticsList?.size ?: 0) > 1) findViewById<TextView>(R.id.tv_logistics).text = "有${data.logisticsList.size}条快递信息，请注意查看"
                    else findViewById<TextView>(R.id.tv_logistics).text = data.logisticsList.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingCode}" }
                }
            }
            "FINISH" -> {
                // A finished request applies the same logistics rules as the in-progress states.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = "卖家已退款，感谢惠顾~"
                if (data.logisticsList.isNullOrEmpty()) findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                else {
                    findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE

                    if ((data.logisticsList?.size ?: 0) > 1) findViewById<TextView>(R.id.tv_logistics).text = "有${data.logisticsList.size}条快递信息，请注意查看"
                    else findViewById<TextView>(R.id.tv_logistics).text = data.logisticsList.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingCode}" }
                }
            }
            else -> {
                // Any other status, including null mapped to an empty string, gets the finished
                // icon with an empty description and no logistics.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = ""
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
        }

        //退货且待退款时区分待退货与待退款
        if (data.reType == "2" && data.reStatu == "WAIT_REFUND") {
            // For a returned item waiting for refund, the upload-logistics flag decides the label.
            // When upload is offered the label is "待退货", otherwise "待退款".
            if (data.isShowUploadLogistics) {
                findViewById<TextView>(R.id.tv_status).text = "待退货"
                findViewById<TextView>(R.id.tv_title).text = "待退货"
            } else {
                findViewById<TextView>(R.id.tv_status).text = "待退款"
                findViewById<TextView>(R.id.tv_title).text = "待退款"
            }
        } else {
            // Otherwise the server's status name is used. The title copies whatever tv_status now
            // holds.
            findViewById<TextView>(R.id.tv_status).text = data.reStatuName
            findViewById<TextView>(R.id.tv_title).text = findViewById<TextView>(R.id.tv_status).text
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                // This copies the displayed refund order number. Before the load finishes it
                // copies the layout's initial text.
                _Systems.copy(this, findViewById<TextView>(R.id.tv_code).text.toString())
                showToast("已复制到剪贴板")
            }
            //联系客服
            R.id.tv_service -> {
                startActivity<KefuActivity>("SOURCE" to "售后详情")
            }
            //物流信息
            R.id.tv_logistics -> {
                // Passes the server's refund order number, the fixed value "1" and only the first
                // entry's tracking code. Values are null if data has not loaded.
                startActivity<AppOrderLogisticsActivity>("JASJFSALFJSA" to data?.refundOrderSn, "ASDA" to "1", "SFSAFAFS" to data?.logisticsList?.firstOrNull()?.trackingCode)
            }
            //客服备注
            R.id.tv_receptionRemarks -> {
                // Shows the full customer-service remark that the collapsed row may cut off.
                DialogUtils.showKefuRemark(this, data?.receptionRemarks)
            }
            //上传物流
            R.id.tv_return -> {
                // When the dialog's completion callback runs, this screen reports RESULT_OK to its
                // caller and closes.
                DialogUtils.showUploadLogistics(this, false, refundOrderSn, data?.refundAmount) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            //撤单
            R.id.tv_cancel -> {
                // Nothing is sent until the user confirms. The cancel result is then handled by
                // CancelLoadingListener, which was given this activity in initRequest.
                DialogUtils.showAlertDialog2(this, "确认撤掉售后退单吗？", "确定") { cancelData._refreshData("refundOrderSn" to refundOrderSn) }
            }
        }
    }
}
