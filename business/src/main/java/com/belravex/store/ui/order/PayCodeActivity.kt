/*
 * Shows a payment QR screen once a request to Api.Test completes, with LoadingHelper driving the
 * layout_context view while it loads. Click listeners are attached and the title, expiry, goods,
 * price and QR image are filled with fixed values only after that completion, so the buttons do
 * nothing before the request finishes. The two payment choices toggle their selected state as a
 * pair and switch the instruction text; the other buttons show a toast or open the order detail
 * screen.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.view.View

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_pay_code.*
import org.jetbrains.anko.startActivity

class PayCodeActivity : BaseActivity(){

    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay_code)

        initRequest()
    }

    private fun initRequest(){
        loadData = LoadData(Api.Test, this)
        loadData._setOnLoadingListener(object : LoadingHelper<Void>(layout_context, loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

                // Clicks are wired here rather than in onCreate, so they work only after loading
                // succeeds.
                initView()
            }

        })
        loadData._refreshData()
    }

    private fun initView(){

        tv_alipay.setOnClickListener(this)

        tv_wxPay.setOnClickListener(this)

        tv_save.setOnClickListener(this)

        tv_order.setOnClickListener(this)

        tv_title.text = "请向客户祝‘***'展示收款码"

        tv_date.text = "1小时59分后失效"

        tv_desc.text = "请使用支付宝扫一扫，扫描二维码支付"

        tv_name.text = "hello baby白金等，共10件商品"

        tv_payPrice.text = "700"

        iv_QRCode.setImageResource(R.color.bg_gray)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_alipay ->{
                // Only one of the two payment options is selected at a time.
                tv_alipay.isSelected = true

                tv_wxPay.isSelected = false

                tv_desc.text = "请使用支付宝扫一扫，扫描二维码支付"
            }
            R.id.tv_wxPay -> {

                tv_alipay.isSelected = false

                tv_wxPay.isSelected = true

                tv_desc.text = "请使用微信扫一扫，扫描二维码支付"
            }
            R.id.tv_save ->{
                showToast("保存成功")
            }
            R.id.tv_order ->{
                "orderSn".let {
                    startActivity<OrderDetailForPlatformActivity>("EXTRA-ID"  to it)
                }
            }
        }
    }
}
