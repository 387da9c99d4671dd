/*
 * Presents a bottom-anchored payment picker for one order and starts the chosen payment. Calling
 * showPay stores the order number and requests the available payment ways. Only when that request
 * completes are the matching options revealed, the first listed one preselected and the dialog
 * shown. Tapping an option records its slot in index and moves the selection highlight. Submit
 * then dispatches on that slot to the WeChat SDK, to Alipay on a background thread, or to a server
 * confirmation for offline payment, using the extraJson captured for each way.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.order.PayWayEntity
import com.belravex.store.entity.other.AliPayResult
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PayDialog(activity:Activity):BaseDialog(activity),View.OnClickListener{

    /**
     * Loads the payment ways for an order; its completion listener is what makes the dialog
     * visible.
     */
    private lateinit var payData:LoadData<PayWayEntity>
    /**
     * Payment parameters taken from the server's extraJson for each way. Each stays null until its
     * way arrives in the list and is not cleared between calls to showPay.
     */
    private var alipayJson:String?=null
    private var wxpayJson:String?=null
    /**
     * Selected option slot: 0 WeChat, 1 Alipay, 2 union pay, 3 offline. It stays -1 until a choice
     * is made, and submit then shows the pick-a-method toast.
     */
    private var index = -1
    private lateinit var offineConfirmData:LoadData<Void>
    /**
     * Created on the first WeChat payment and reused after that.
     */
    private var msgApi: IWXAPI?=null
    var orderSn:String?=null

    /**
     * Call this rather than show(), because the dialog appears only after the pay-way request
     * completes. For example, showPay("A1", "12.50") sends orderSn=A1 and sets the price label to
     * ¥12.50 at once.
     */
    fun showPay(orderSn:String,payPrice:String){
        this.orderSn = orderSn
        payData._refreshData("orderSn" to orderSn)
        findViewById<TextView>(R.id.tv_payPrice).text = "¥"+payPrice
    }

    init {
        setContentView(R.layout.dialog_pay)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)
        // Every option and the submit and close views share onClick, which dispatches on the view
        // id.
        findViewById<_TextView>(R.id.tv_wxPay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_alipay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_unionPay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_offlinePay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)



        payData = LoadData(Api.PayWay,activity)
        payData._setOnLoadingListener(object :SimpleProgressRequestListener<PayWayEntity>(activity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<PayWayEntity>) {
                // The lambda's index is the position in paymentListVO and shadows the field of the
                // same name. Only the aliases weChatApp, OFFLINE and aliPay are revealed, and this
                // loop never changes union pay's visibility.
                result.data.paymentListVO.forEachIndexed { index, payWayVOEntity ->
                    when(payWayVOEntity.alias){
                        "weChatApp"->{
                            wxpayJson = payWayVOEntity.extraJson
                            findViewById<_TextView>(R.id.tv_wxPay).visibility = View.VISIBLE
                            // Position 0 is preselected through performClick, which runs onClick
                            // and so sets the field index. If the first way has any other alias,
                            // nothing is preselected.
                            if(index == 0){
                                findViewById<_TextView>(R.id.tv_wxPay).performClick()
                            }
                        }
                        "OFFLINE"->{
                            findViewById<_TextView>(R.id.tv_offlinePay).visibility = View.VISIBLE
                            if(index == 0){
                                findViewById<_TextView>(R.id.tv_offlinePay).performClick()
                            }
                        }
                        "aliPay"->{
                            alipayJson = payWayVOEntity.extraJson
                            findViewById<_TextView>(R.id.tv_alipay).visibility = View.VISIBLE
                            if(index == 0){
                                findViewById<_TextView>(R.id.tv_alipay).performClick()
                            }
                        }
                    }
                }
                this@PayDialog.show()
            }
        })

        offineConfirmData = LoadData(Api.PayConfirm,activity)
        offineConfirmData._setOnLoadingListener(object :SimpleRequestListener<Void>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                dismiss()
                // A plain string event goes to the default EventBus, and its subscribers react to
                // the confirmed offline payment.
                EventBus.getDefault().post("12312")
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            com.melvozo.business.R.id.iv_close->{
                dismiss()
            }
            com.melvozo.business.R.id.tv_wxPay->{
                // Each option branch sets index and marks only its own view selected, so exactly
                // one option is highlighted at a time.
                index = 0

                findViewById<_TextView>(R.id.tv_wxPay).isSelected = true
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = false
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = false
            }
            com.melvozo.business.R.id.tv_alipay->{
                index = 1
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<_TextView>(R.id.tv_alipay).isSelected = true
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = false
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = false
            }
            com.melvozo.business.R.id.tv_unionPay->{
                index = 2

                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = true
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = false
            }
            com.melvozo.business.R.id.tv_offlinePay->{
                index = 3
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = false
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = true
            }
            com.melvozo.business.R.id.tv_submit->{
                // Submit dispatches on the last selected slot. Slots 0 and 1 need the matching
                // extraJson, which has arrived whenever that option was made visible and clicked.
                when(index){
                    0->{
                        wxPay(wxpayJson!!)
                    }
                    1->{
                        aliPay(alipayJson!!)
                    }
                    2->{
                        // union pay is selectable but has no submit action
                    }
                    3->{
                        // Sends the order number stored by showPay together with the OFFLINE
                        // alias; the listener set in init handles the reply.
                        offineConfirmData._refreshData("orderSn" to orderSn,"alias" to "OFFLINE")
                    }
                    else->{
                        Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        }
    }

    private fun wxPay(jsonStr:String){
        if(msgApi == null){
            msgApi = WXAPIFactory.createWXAPI(getActivity(),null)
        }
        // An empty payload returns after the API object exists, so nothing is sent to WeChat.
        if(TextUtils.isEmpty(jsonStr)){
            return
        }
        // The payload's keys map one to one onto PayReq fields, and getString throws a
        // JSONException if any of them is missing.
        val jsonObject = JSONObject(jsonStr)
        val req = PayReq()
        req.appId = jsonObject.getString("appid")
        req.partnerId = jsonObject.getString("partnerid")
        req.prepayId= jsonObject.getString("prepayid")
        req.packageValue = jsonObject.getString("package")
        req.nonceStr= jsonObject.getString("noncestr")
        req.timeStamp= jsonObject.getString("timestamp")
        req.sign= jsonObject.getString("sign")
        // The app id from the same payload is registered just before the request is sent.
        msgApi!!.registerApp(jsonObject.getString("appid"))
        msgApi!!.sendReq(req)
    }

    private fun aliPay(json:String){
        val jsonObject = JSONObject(json)
        val orderInfo = jsonObject.getString("orderInfo");
        // PayTask.payV2 blocks while the Alipay flow runs. It therefore runs on the io scheduler,
        // and its result map is delivered on the main thread, where the toasts are shown.
        Observable.create(object : Observable.OnSubscribe<Map<String, String>> {
            override fun call(t: Subscriber<in Map<String, String>>) {
                val alipay = PayTask(getActivity())
                val result = alipay.payV2(orderInfo, true)
                t!!.onNext(result)
                t!!.onCompleted()
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Map<String, String>>() {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {}
            override fun onNext(stringStringMap: Map<String, String>) {
                val payResult = AliPayResult(stringStringMap)
                // Only resultStatus 9000 counts as success, which posts a string event to EventBus
                // and shows the success toast. Any other status shows the failure toast.
                if (TextUtils.equals(payResult.resultStatus, "9000")) {
                    EventBus.getDefault().post("2131321")
                    Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show()
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
