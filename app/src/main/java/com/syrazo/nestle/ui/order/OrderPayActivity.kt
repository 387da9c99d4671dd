/*
 * Runs two requests in turn. First the preview load fills the payment-method list and preselects a
 * method. Then each submit tap sends the pay-info request with the current choice to
 * OrderPayRequestListener. alipayPay, wxPay and paySuccess are the public steps that finish a
 * payment, and paySuccess alone reports success to the caller.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.entity.PayPreviewEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import org.json.JSONObject

/**
 * Pays an order (code in "JASJFSALFJSA"): lists the order's payment methods, asks the server for
 * the chosen method's payment (OrderPayRequestListener) and hands it to Alipay or WeChat. A
 * completed payment opens OrderPaySuccessActivity and tells the caller.
 */
class OrderPayActivity : BaseActivity() {

    /**
     * This is a required extra. The !! in onCreate throws when the intent lacks it, so the screen
     * cannot open without an order code.
     */
    private lateinit var orderCode: String
    /** The chosen payment method's id. */
    var payType: String? = null
    /** The bound card of quick payment ("7"), set when its row is bound. */
    var quickPay: PayPreviewEntity.Detail? = null
    private lateinit var adapter: OrderPayPaymentAdapter
    /**
     * Created once and reused. Each submit tap refreshes it with the payType chosen at that
     * moment.
     */
    private lateinit var payData: LoadData<PayInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pay)
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        findViewById<TextView>(R.id.tv_titleBar_title).text = "订单支付"
        adapter = OrderPayPaymentAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<View>(R.id.tv_submit).setOnClickListener(this)

        payData = LoadData(Api.PayInfo, this)
        payData._setOnLoadingListener(OrderPayRequestListener(this))
        val previewData = LoadData<PayPreviewEntity>(Api.PayPreview, this)
        previewData._setOnLoadingListener(object : LoadingHelper<PayPreviewEntity>(findViewById(R.id.layout_context), previewData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<PayPreviewEntity>) {
                // The first listed method is preselected. An empty or missing list leaves payType
                // null, so submit only shows the toast.
                payType = result.data?.paymentList?.firstOrNull()?.id
                adapter._setItemToUpdate(result.data?.paymentList)
            }
        })
        previewData._refreshData("orderCode" to orderCode)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_submit) {
            if (payType == null) {
                showToast("请选择支付方式")
                return
            }
            // bankId carries the bound card only for quick payment ("7"). Every other method sends
            // null.
            payData._refreshData("orderCode" to orderCode, "paymentId" to payType, "bankId" to if (payType == "7") quickPay?.id else null)
        }
    }

    fun alipayPay(orderInfo: String) {
        // payV2 blocks until Alipay returns, so it runs on a new thread and the result is handled
        // back on the UI thread.
        Thread {
            val result = PayTask(this).payV2(orderInfo, true)
            runOnUiThread {
                // "9000" is Alipay's paid status.
                if (result["resultStatus"] == "9000") paySuccess() else showToast("支付未完成")
            }
        }.start()
    }

    fun wxPay(paymentInfo: String) {
        val json = JSONObject(paymentInfo)
        val req = PayReq()
        // The server's appid is used when the JSON has one, and otherwise the configured app id.
        // The same id then creates the WeChat API.
        req.appId = json.optString("appid", Constant.WX_APP_ID)
        req.partnerId = json.optString("partnerid")
        req.prepayId = json.optString("prepayid")
        req.packageValue = json.optString("package")
        req.nonceStr = json.optString("noncestr")
        req.timeStamp = json.optString("timestamp")
        req.sign = json.optString("sign")
        // This only hands the request to WeChat. No payment result comes back through this method,
        // and it never calls paySuccess.
        WXAPIFactory.createWXAPI(this, req.appId).sendReq(req)
    }

    fun paySuccess() {
        // RESULT_OK is set before finish() so the caller can reload. The success screen gets the
        // order code and the method that was used.
        setResult(Activity.RESULT_OK)
        Intents.internalStartActivity(this, OrderPaySuccessActivity::class.java, arrayOf("JASJFSALFJSA" to orderCode, "ASDA" to payType))
        finish()
    }
}
