/*
 * Shows one after-sale request: it reads the bill number, sub-order number and platform flag from
 * the launching intent, fetches the detail, and fills the screen from it. initRequest sets up two
 * loaders, the detail loader and the cancel loader. The detail loader's completion hands the
 * entity to initData, which stores it in data and shows the views that match the status code.
 * onClick then works from that stored entity and the intent values: it can re-apply, open the
 * photos, cancel after a confirmation, or copy either number to the clipboard.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderAfterDetailEntity
import com.belravex.store.entity.order.OrderAfterDetailEntity.RetNextDetailVO
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

import kotlinx.android.synthetic.main.activity_order_after_store_detail.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class OrderAfterSaleDetailActivity : BaseActivity() {

    private lateinit var loadData: LoadData<OrderAfterDetailEntity>
    private lateinit var cancelData: LoadData<Void>
    private lateinit var billNo: String
    private lateinit var orderSn: String
    private var isPlatform = 0
    /**
     * Stays null until the detail request completes, so click handlers that read it can only get
     * useful values after initData has run.
     */
    private var data: OrderAfterDetailEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_store_detail)
        billNo = intent.getStringExtra("EXTRA-ID")
        orderSn = intent.getStringExtra("JASJFSALFJSA")
        // Defaults to 0 when the extra is absent.
        isPlatform = intent.getIntExtra("123123", 0)
        initView()
        initRequest()
    }

    private fun initView() {
        // Each of these views routes its clicks to onClick below, which branches on the view id.
        tv_request.setOnClickListener(this)
        tv_request2.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_images.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)
        tv_afterSn.setOnClickListener(this)
    }

    private fun initRequest() {
        cancelData = LoadData(Api.CancelOrderAfter, this)
        // A successful cancel shows the server message and returns RESULT_OK to the caller before
        // closing, so the caller can tell that the request changed.
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })


        // isPlatform selects which detail endpoint is queried
        if (isPlatform == 0)
            // With 0 (also the default when the extra is missing) this endpoint is used; any other
            // value selects the store endpoint.
            loadData = LoadData(Api.OrderAfterDetail, this)
        else
            loadData = LoadData(Api.OrderAfterStoreDetail, this)

        loadData._setOnLoadingListener(object : LoadingHelper<OrderAfterDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderAfterDetailEntity>) {
                initData(result.data)
            }
        })

        // Starts the fetch with the two intent values, the same pair the cancel request sends
        // later.
        loadData._refreshData(
                "billNo" to billNo,
                "orderSubNo" to orderSn
        )
    }

    private fun initData(data: OrderAfterDetailEntity) {
        this.data = data
        // The images button is only hidden here, so a non-empty list leaves it at its layout
        // visibility.
        if (data.attachmentList.isNullOrEmpty()) tv_images.visibility = View.GONE
        // Codes are compared as strings, and only one branch runs. The cancel button appears only
        // for "1", and the return address only for "3" and "4". A code outside "1"–"7" leaves all
        // these views as the layout set them.
        when (data.afterSaleStatusCode) {
            "1" -> {
                tv_desc.text = "请等待商家处理。"
                tv_cancel.visibility = View.VISIBLE
            }
            "2" -> {
                tv_desc.text = "商家正在加紧处理中，请耐心等待。"
            }
            "3" -> {
                tv_desc.text = "商家已同意退货，请尽快退货。若长时间未回填物流信息，售后将自动关闭。"
                layout_refundInfo.visibility = View.VISIBLE
                tv_refundDesc.text = data.returnGoodsAddress
            }
            "4" -> {
                tv_desc.text = "商家确认货物中，请耐心等待。"
                layout_refundInfo.visibility = View.VISIBLE
                tv_refundDesc.text = data.returnGoodsAddress
                layout_returnInfo.visibility = View.VISIBLE
                // Builds three lines (company, waybill, freight) from the return-shipment fields.
                tv_returnDesc.text = "物流公司：${data.returnGoodsLogisticsCompanyName}\n" +
                        "运单号：${data.returnGoodsWaybill}\n" +
                        "运费：${data.returnGoodsFreight}"
            }
            "5" -> {
                tv_desc.text = "商家打款中，请耐心等待。"
            }
            "6" -> {
                tv_desc.text = "退款金额"
                tv_refundPrice.text = "¥${data.refundSum}"
            }
            "7" -> {
                // A blank or null remark offers tv_request. Otherwise the reason is shown and
                // tv_request2 is offered instead. Both buttons share one click branch.
                if (data.receptionRemark.isNullOrBlank()) {
                    tv_desc.text = "售后已关闭，请重新申请。"
                    tv_request.visibility = View.VISIBLE
                } else {
                    tv_desc.text = "退款关闭原因"
                    tv_causeValue.visibility = View.VISIBLE
                    tv_causeValue.text = data.receptionRemark
                    tv_request2.visibility = View.VISIBLE
                }
            }
        }
        // These fields are filled for every status, after the status-specific views.
        tv_afterSn.text = data.billNo
        tv_orderSn.text = data.orderSubNo
        tv_status.text = data.afterSaleStatusName
        tv_afterStatus.text = data.afterSaleStatusName
        tv_name.text = data.retNextWorkContactsName
        tv_phone.text = data.retNextWorkTel
        tv_date.text = data.formatCreateTime

        // Lists the goods of this request in the layout's recyclerView.
        recyclerView.adapter = object : _BaseRecyclerAdapter<RetNextDetailVO>(
                R.layout.item_list_after_detail_goods,
                data.retNextDetailVOList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: RetNextDetailVO) {
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_date).text = item.expiryDate
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this).load(item.thumbImgUrl).into(this)
                }
                holder.getView<TextView>(R.id.tv_attr).text = item.specName
                // This is a plain string comparison. "0" shows nothing and "3" shows "x3".
                if (item.wrongNum == "0")
                    holder.getView<TextView>(R.id.tv_count).text = ""
                else holder.getView<TextView>(R.id.tv_count).text = "x${item.wrongNum}"
                holder.getView<TextView>(R.id.tv_cause).text = item.refundReason
                holder.getView<TextView>(R.id.tv_desc).text = item.refundRemark
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_request, R.id.tv_request2 -> {
                YOStatService.post(Key.ApplyAfter)
                // Uses the loaded entity's sub-order number, not the intent value. It is null if
                // the detail has not arrived yet.
                val orderSn = data?.orderSubNo
                startActivity<OrderAfterSaleChooseActivity>(
                        "EXTRA-ID" to orderSn
                )
            }
            R.id.tv_images -> {
                // Passes the attachment list as a JSON string. It is null when there is no data or
                // no list.
                startActivity<OrderAfterSalePhotoActivity>(
                        "data" to data?.attachmentList?.let { Gson().toJson(it) }
                )
            }
            R.id.tv_cancel -> {
                // The cancel request is sent only from the positive button. It uses the intent's
                // billNo and orderSn, so it does not depend on the detail having loaded.
                alert {
                    message = "确认撤销申请么"
                    positiveButton(android.R.string.ok) {
                        cancelData._refreshData(
                                "billNo" to billNo,
                                "orderSubNo" to orderSn)
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_orderSn -> {
                // Copies the loaded sub-order number, which requires initData to have set data
                // first.
                _Systems.copy(this, data!!.orderSubNo)
                showToast("复制成功")
            }
            R.id.tv_afterSn -> {
                // Copies the after-sale bill number from the loaded entity in the same way.
                _Systems.copy(this, data!!.billNo)
                showToast("复制成功")
            }
        }
    }

}
