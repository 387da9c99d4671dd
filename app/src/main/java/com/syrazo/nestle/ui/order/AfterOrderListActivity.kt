/*
 * Shows the user's after-sale refund orders in a pull-to-refresh list and lets them open a
 * refund's detail, withdraw it, or submit return logistics. The list comes from loadData, whose
 * SimpleListRequestListener feeds the row adapter. Every action that can change a refund ends by
 * calling loadData._refreshData() again: a completed cancel request, the logistics dialog's
 * callback, or an OK result from the detail screen. The adapter must exist before the requests are
 * built, so onCreate runs initView before initRequest.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.graphics.Bitmap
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
import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

/**
 * 售后订单列表
 */
class AfterOrderListActivity : BaseActivity() {

    /**
     * Row adapter; it is built in initView and handed to loadData's list listener in initRequest.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>
    lateinit var loadData: LoadData<AfterListEntity>
    /**
     * Posts a withdrawal for one refund, keyed by refundOrderSn, and reloads the list when it
     * completes.
     */
    lateinit var cancelData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_order)
        // initView must run first: initRequest reads the lateinit adapter, so calling them the
        // other way round throws UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // cancelData is created before loadData, but its listener only touches loadData when a
        // request completes, and by then loadData has been assigned.
        cancelData = LoadData<Void>(Api.AfterCancel, this).apply {
            this._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@AfterOrderListActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    loadData._refreshData()
                }
            })
        }
        // The list listener is given the smartRefreshLayout and the adapter, so refresh results go
        // straight into the rows.
        loadData = LoadData<AfterListEntity>(Api.AfterList, this)
            .apply { this._setOnLoadingListener(SimpleListRequestListener<AfterListEntity>(findViewById(R.id.smartRefreshLayout), this, adapter)) }
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_after_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AfterListEntity.Item) {
                holder.getView<TextView>(R.id.tv_afterCode).text = "退单编号：${s.refundOrderSn}"
                holder.getView<TextView>(R.id.tv_status).text = s.reStatuName
                holder.getView<TextView>(R.id.tv_count).text = "退单数量：${
                    nullOrEmptyHint(
                        s.refundNum,
                        s.refundGoodsList?.firstOrNull()?.refundNum
                    )
                }"
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.refundAmount}"
                // Each row sets a new nested adapter over its own refundGoodsList for the goods
                // thumbnails.
                var list = s.refundGoodsList
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AfterListEntity.RefundGoods>(R.layout.item_list_after_goods, list) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s2: AfterListEntity.RefundGoods) {
                        val data = s2.originalOrderDetail
                        if (data != null) {
                            // goodsImages holds one or more URLs. It is split on commas first,
                            // then on semicolons, and only the first entry is loaded. For example,
                            // "a.jpg,b.jpg" or "a.jpg;b.jpg" both load "a.jpg", while "a.jpg"
                            // alone is wrapped in a one-item list.
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                .load(data.goodsImages?.let { if (it.contains(",")) it.split(",") else if (it.contains(";")) it.split(";") else arrayListOf(it) }?.firstOrNull()?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation<Bitmap?>(
                                            CenterCrop(),
                                            RoundedCorners(8.dp())
                                        )
                                    ).apply {
                                        // The grey rounded drawable covers load failures, the wait
                                        // while loading, and a null URL, so the thumbnail is never
                                        // left blank.
                                        error(R.drawable.round_gray_8_bg)
                                        placeholder(R.drawable.round_gray_8_bg)
                                        fallback(R.drawable.round_gray_8_bg)
                                    })
                                .into(holder.getView<ImageView>(R.id.iv_image))
                            holder.getView<TextView>(R.id.tv_name).text = data.goodsName
                            // Goods of type "2" show an empty attribute line. The text is still
                            // set to "" because a recycled view would otherwise keep the previous
                            // row's attributes.
                            if (data.goodsType == "2") {
                                holder.getView<TextView>(R.id.tv_attr).text = ""
                            } else {
                                holder.getView<TextView>(R.id.tv_attr).text = data.attrNames
                            }
                        }
                        // Tapping a goods item opens the same detail screen as tapping the whole
                        // row.
                        holder.rootView.setOnClickListener {
                            Intents.internalStartActivityForResult(this@AfterOrderListActivity,
                                AfterOrderDetailActivity::class.java, 22,
                                "EXTRA-ID" to s.refundOrderSn)
                        }
                    }
                }
                // Both visibility branches are set every time because row views are recycled and
                // would otherwise keep an earlier row's state.
                if (s.isShowGoodsReturnBtn == true) {
                    holder.getView<View>(R.id.tv_return).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_return).visibility = View.GONE
                }
                if (s.receptionRemarks.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_receptionRemarks).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_receptionRemarks).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_receptionRemarks).text =
                        "客服备注：${s.receptionRemarks}"
                }
                if (s.isShowCancelRefund == true) {
                    holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                }
                // The listener is attached even when the button is hidden, but it can only fire
                // while the button is visible. The withdrawal is sent only after the user confirms
                // the dialog.
                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    DialogUtils.showAlertDialog2(
                        this@AfterOrderListActivity,
                        "确认撤掉售后退单吗？", "确定"
                    ) {
                        cancelData._refreshData("refundOrderSn" to s.refundOrderSn)
                    }
                }
                holder.getView<View>(R.id.tv_return).setOnClickListener {
                    // The boolean and amount are passed straight through to the logistics dialog.
                    // The list reloads through the callback once that dialog finishes.
                    DialogUtils.showUploadLogistics(
                        this@AfterOrderListActivity,
                        true,
                        s.refundOrderSn,
                        s.refundAmount
                    ) {
                        loadData._refreshData()
                    }
                }
                holder.rootView.setOnClickListener {
                    // Request code 22 starts the detail screen. Its result is handled in
                    // onActivityResult below.
                    Intents.internalStartActivityForResult(this@AfterOrderListActivity,
                        AfterOrderDetailActivity::class.java, 22,
                        "EXTRA-ID" to s.refundOrderSn)
                }
            }

            // Shown in place of rows when the list has no items.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK triggers a reload, so a change made on the detail screen
        // appears when the user comes back to this list.
        if (resultCode == RESULT_OK) {
            loadData._refreshData()
        }
    }

}
