/*
 * Shows the detail of one after-sale bill. The intent supplies the bill number, the order
 * sub-number and a flag that picks the request endpoint. The request result goes through the
 * LoadingHelper to initData, which fills the status text and order fields and binds the returned
 * goods list. Until the first result arrives, data stays null. After that, clicks either copy one
 * of the two numbers or open the attachment photo screen.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldOrderAfterDetailEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.toJsonString

class OrderAfterSaleDetailActivity : BaseActivity(), View.OnClickListener {
    // 0 selects the app after-sale endpoint, anything else the platform one
    private var isPlatform = 0

    private lateinit var orderSn: String
    //售后单号
    private lateinit var billNo: String

    /**
     * The layout must be set before initView and initRequest, because both look views up with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_after_detail)
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_images).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_afterSn).setOnClickListener(this)
    }

    private fun initRequest() {
        // Both string extras must be supplied; if either is missing, !! throws a
        // NullPointerException before any request is made.
        billNo = intent.getStringExtra("EXTRA-ID")!!
        orderSn = intent.getStringExtra("JASJFSALFJSA")!!
        isPlatform = intent.getIntExtra("ASDA",0)

        // The flag defaults to 0 when the extra is absent, so callers that omit it get the app
        // endpoint.
        if(isPlatform==0){
            loadData = LoadData(Api.OldAppAfterOrderDetail, this)
        }else{
            loadData = LoadData(Api.OldAfterOrderDetail, this)
        }

        // The helper is given the scroll container and this LoadData instance, and __onComplete
        // forwards the parsed entity to initData.
        loadData._setOnLoadingListener(
            object : LoadingHelper<OldOrderAfterDetailEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<OldOrderAfterDetailEntity>
                ) {
                    initData(result.getData())
                }
            })
        // The bill number and the order number travel as the billNo and orderSubNo request
        // parameters.
        loadData._refreshData("billNo" to billNo,"orderSubNo" to orderSn)
    }

    private lateinit var loadData: LoadData<OldOrderAfterDetailEntity>
    /**
     * This is null until initData runs, and onClick reads it from then on.
     */
    private var data: OldOrderAfterDetailEntity? = null

    fun initData(data: OldOrderAfterDetailEntity) {
        this.data = data
        // The images entry is hidden for both a null and an empty attachment list, so it can only
        // be clicked when attachments exist.
        if (data.attachmentList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_images).visibility = View.GONE
        }

        // A null status code becomes an empty string, which matches no branch, so tv_desc keeps
        // whatever text the layout gives it. The same happens for any code outside 1 to 7.
        when (data.afterSaleStatusCode ?: "") {
            "1"/* 待审核*/ -> findViewById<TextView>(R.id.tv_desc).text = "请等待商家处理。"
            "2"/* 审核中*/ -> findViewById<TextView>(R.id.tv_desc).text = "商家正在加紧处理中，请耐心等待。"
            "3"/* 待退货*/ -> {
                // From status 3 on, the return address block is shown so the user knows where to
                // send goods.
                findViewById<TextView>(R.id.tv_desc).text = "商家已同意退货，请尽快退货。若长时间未回填物流信息，售后将自动关闭。"
                findViewById<LinearLayout>(R.id.layout_refundInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_refundDesc).text = data.returnGoodsAddress
            }
            "4"/* 待退款*/ -> {
                findViewById<TextView>(R.id.tv_desc).text = "商家确认货物中，请耐心等待。"
                findViewById<LinearLayout>(R.id.layout_refundInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_refundDesc).text = data.returnGoodsAddress
                // Status 4 also shows the return logistics as three lines: company, waybill number
                // and freight.
                findViewById<LinearLayout>(R.id.layout_returnInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_returnDesc).text = "物流公司：${data.returnGoodsLogisticsCompanyName}" +
                        "\n运单号：${data.returnGoodsWaybill}" +
                        "\n运费：${data.returnGoodsFreight}"
            }
            "5"/* 退款中*/ -> findViewById<TextView>(R.id.tv_desc).text = "商家打款中，请耐心等待。"
            "6"/* 已退款*/ -> {
                findViewById<TextView>(R.id.tv_desc).text = "退款金额"
                findViewById<TextView>(R.id.tv_refundPrice).text = "¥${data.refundSum}"
            }
            "7"/* 已关闭*/ -> {
                // For status 7, a blank or null reception remark gives a generic closed message;
                // otherwise the remark is shown as the closing reason.
                if (data.receptionRemark.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_desc).text = "售后已关闭，请重新申请。"
                } else {
                    findViewById<TextView>(R.id.tv_desc).text = "退款关闭原因"
                    findViewById<TextView>(R.id.tv_causeValue).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_causeValue).text = data.receptionRemark
                }
            }
        }

        findViewById<TextView>(R.id.tv_afterSn).text = data.billNo
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSubNo
        findViewById<TextView>(R.id.tv_status).text = data.afterSaleStatusName
        // The status name fills both the header status and the after-sale status views.
        findViewById<TextView>(R.id.tv_afterStatus).text = data.afterSaleStatusName
        findViewById<TextView>(R.id.tv_name).text = data.retNextWorkContactsName
        findViewById<TextView>(R.id.tv_phone).text = data.retNextWorkTel
        findViewById<TextView>(R.id.tv_date).text = data.formatCreateTime

        // A new adapter is built from the response's detail list each time initData runs.
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<OldOrderAfterDetailEntity.RetNextDetailVO>(R.layout.item_list_old_after_detail_goods, data.retNextDetailVOList) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: OldOrderAfterDetailEntity.RetNextDetailVO) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsNameSale
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = s.expiryDate
                    val view = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                    // The thumbnail URL goes through refererUrl before loading; a null URL passes
                    // null to Glide.
                    Glide.with(view).load(s.thumbImgUrl?.refererUrl()).into(view)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_attr).text = s.specName
                    // The count shows only for a non-blank value other than "0". For example, "3"
                    // gives "x3", while "0", "" and null all give an empty text.
                    if (s.wrongNum != "0" && s.wrongNum.isNullOrBlank().not()) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = "x${s.wrongNum}"
                    } else {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = ""
                    }
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_cause).text = s.refundReason
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).text = s.refundRemark
                }
            }
    }


    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_orderSn -> {
                // Copying relies on data being loaded; the !! throws if this is clicked before the
                // first response.
                _Systems.copy(this, data!!.orderSubNo)
                showToast("复制成功")
            }
            com.melvozo.business.R.id.tv_afterSn -> {
                _Systems.copy(this, data!!.billNo)
                showToast("复制成功")
            }
            // The attachment list is passed to the photo screen as a JSON string, or as null when
            // data or the list is null.
            com.melvozo.business.R.id.tv_images -> Intents.internalStartActivity(
                this,
                OrderAfterSalePhotoActivity::class.java,
                arrayOf("SFSAFAFS" to data?.attachmentList?.toJsonString())
            )
        }
    }
}
