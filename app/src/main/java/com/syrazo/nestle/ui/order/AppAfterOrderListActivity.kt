/*
 * Shows a pull-to-refresh list of after-sale refund orders, lets the user withdraw one that is
 * awaiting audit, upload return logistics, or open its detail screen. onCreate builds the row
 * adapter first, then the two LoadData requests: the list request feeds rows into the adapter
 * through SimpleListRequestListener, and the cancel request reloads the list when it succeeds. Row
 * callbacks, the logistics dialog and a RESULT_OK return from the detail screen all lead back to
 * refreshData, so the list is re-fetched after every change.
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
import com.syrazo.nestle.entity.AppAfterListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadDataListener
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

/**
 * Each row binds one AppAfterListEntity.Item and nests its own RecyclerView for that item's refund
 * goods.
 */
class AppAfterOrderListActivity : BaseActivity() {

    /**
     * Must be assigned before initRequest runs, because the list listener is built with it;
     * reading this lateinit earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<AppAfterListEntity.Item>

    lateinit var loadData: LoadData<AppAfterListEntity>
    /**
     * Its result carries no body; only the success callback matters.
     */
    lateinit var cancelData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_after_order)

        // Order matters: initView creates the adapter that initRequest hands to
        // SimpleListRequestListener.
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData = LoadData<Void>(Api.AppAfterCancel, this)
        // A successful withdrawal reloads the whole list so the row shows its new status.
        cancelData._setOnLoadingListener(object : LoadDataListener<Void>() {
            override fun onSuccess(entity: Void) {
                refreshData()
            }
        })

        loadData = LoadData<AppAfterListEntity>(Api.AppAfterList, this)
        // The listener wires the SmartRefreshLayout, the request and the adapter together, so
        // paging and refresh results land in the adapter without code here.
        loadData._setOnLoadingListener(
            SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter)
        )

        // First load, issued as soon as both requests exist.
        refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AppAfterListEntity.Item>(R.layout.item_list_app_after_order) {

            // Layout shown when the list holds no rows.
            override fun getEmptyLayoutResource() = R.layout.layout_empty

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AppAfterListEntity.Item) {
                holder.getView<TextView>(R.id.tv_afterCode).text = "退单编号：${s.refundOrderSn}"

                // For reType "2" in WAIT_REFUND, the label depends on whether logistics can still
                // be uploaded; every other case shows the server's reStatuName as is.
                if (s.reType == "2" && s.reStatu == "WAIT_REFUND") {
                    if (s.isShowUploadLogistics) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "待退货"
                    } else {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "待退款"
                    }
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = s.reStatuName
                }

                // The item's own refundNum is passed to nullOrEmptyHint along with the first
                // refund goods entry's refundNum; with no goods list, that second value is null.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text =
                    "退单数量：${s.refundNum.nullOrEmptyHint(s.refundGoodsList?.firstOrNull()?.refundNum)}"
                // Sub-store accounts for which isChildStoreNoBuyPermission() returns true see a
                // masked price.
                if (UserInfoManager.isChildStoreNoBuyPermission()) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥***"
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥${s.refundAmount}"
                }

                // A new inner adapter is created on every bind, so recycled rows always show this
                // item's goods.
                holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppAfterListEntity.RefundGoods>(
                    R.layout.item_list_after_goods, s.refundGoodsList) {
                    override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: AppAfterListEntity.RefundGoods) {
                        // Goods with no originalOrderDetail leave image, name and attribute views
                        // untouched.
                        s2.originalOrderDetail?.let { originalOrderDetail ->
                            val ivImage = holder2.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                            // goodsImages may hold several URLs separated by ',' or ';'; only the first is shown
                            val goodsImage = (originalOrderDetail.goodsImages?.let { images ->
                                when {
                                    // A comma is checked first, so "a.jpg;b.jpg" splits on ';' to
                                    // "a.jpg", while "a.jpg,b.jpg;c.jpg" splits on ',' to "a.jpg".
                                    images.contains(",") -> images.split(",")
                                    images.contains(";") -> images.split(";")
                                    else -> arrayListOf(images)
                                }
                            })?.firstOrNull()
                            // When goodsImages is null, the model passed to load is null and Glide
                            // shows the fallback drawable; failed loads show the error drawable.
                            Glide.with(ivImage)
                                .load(goodsImage?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(12.dp)
                                        )
                                    ).error(R.drawable.round_gray_12_bg)
                                        .placeholder(R.drawable.round_gray_12_bg)
                                        .fallback(R.drawable.round_gray_12_bg)
                                )
                                .into(ivImage)

                            holder2.getView<TextView>(com.melvozo.business.R.id.tv_name).text = originalOrderDetail.goodsName
                            // goodsType "2" clears the attribute text instead of leaving it unset,
                            // so a recycled view never keeps another item's attributes.
                            if (originalOrderDetail.goodsType == "2") {
                                holder2.getView<TextView>(com.melvozo.business.R.id.tv_attr).text = ""
                            } else {
                                holder2.getView<TextView>(com.melvozo.business.R.id.tv_attr).text = originalOrderDetail.attrNames
                            }
                        }
                        // Tapping a goods line opens the same refund detail as tapping the outer
                        // row.
                        holder2.rootView.setOnClickListener {
                            Intents.internalStartActivityForResult(
                                this@AppAfterOrderListActivity,
                                AppAfterOrderDetailActivity::class.java,
                                22,
                                arrayOf("EXTRA-ID" to s.refundOrderSn),
                            )
                        }
                    }
                }

                // Both branches set visibility, because recycled views would otherwise keep the
                // previous row's state.
                if (!s.receptionRemarks.isNullOrEmpty()) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_receptionRemarks).visibility = View.VISIBLE
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_receptionRemarks).text = "客服备注：${s.receptionRemarks}"
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_receptionRemarks).visibility = View.GONE
                }

                // The return button follows isShowUploadLogistics, the same flag that picks the
                // status label above.
                if (s.isShowUploadLogistics) {
                    holder.getView<View>(com.melvozo.business.R.id.tv_return).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(com.melvozo.business.R.id.tv_return).visibility = View.GONE
                }

                // A null reStatu becomes "" and falls into else; only WAIT_AUDIT shows the
                // withdraw button.
                when (s.reStatu ?: "") {
                    "REFUND_ING" -> {
                        holder.getView<View>(com.melvozo.business.R.id.tv_cancel).visibility = View.GONE
                    }
                    "CLOSE" -> {
                        holder.getView<View>(com.melvozo.business.R.id.tv_cancel).visibility = View.GONE
                    }
                    "WAIT_REFUND" -> {
                        holder.getView<View>(com.melvozo.business.R.id.tv_cancel).visibility = View.GONE
                    }
                    "WAIT_AUDIT" -> {
                        holder.getView<View>(com.melvozo.business.R.id.tv_cancel).visibility = View.VISIBLE
                    }
                    "FINISH" -> {
                        holder.getView<View>(com.melvozo.business.R.id.tv_cancel).visibility = View.GONE
                    }
                    else -> {
                        holder.getView<View>(com.melvozo.business.R.id.tv_cancel).visibility = View.GONE
                    }
                }

                // The listener is set on every bind even while the button is hidden, so it always
                // captures the current row's refundOrderSn.
                holder.getView<View>(com.melvozo.business.R.id.tv_cancel).setOnClickListener {
                    DialogUtils.showAlertDialog2(
                        this@AppAfterOrderListActivity,
                        "确认撤掉售后退单吗？",
                        "确定"
                    ) {
                        // Sends only the refund order number; the list reload comes from
                        // cancelData's success callback.
                        cancelData._refreshData("refundOrderSn" to s.refundOrderSn)
                    }
                }

                // After the dialog's callback runs, the list is reloaded.
                holder.getView<View>(com.melvozo.business.R.id.tv_return).setOnClickListener {
                    DialogUtils.showUploadLogistics(
                        this@AppAfterOrderListActivity,
                        false,
                        s.refundOrderSn,
                        s.refundAmount
                    ) {
                        refreshData()
                    }
                }
                // Request code 22 is sent, but onActivityResult reacts to the result code alone.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivityForResult(
                        this@AppAfterOrderListActivity,
                        AppAfterOrderDetailActivity::class.java,
                        22,
                        arrayOf("EXTRA-ID" to s.refundOrderSn),
                    )
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Restarts the list request from its first load; used after withdrawals, logistics uploads and
     * returns from detail.
     */
    fun refreshData() {
        loadData._refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads the list, whatever the request code, while cancelled returns leave
        // it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }
}
