/*
 * Shows the screen reached after an order is submitted, adjusts its texts and buttons to the pay
 * type passed in, and sends the user on to upload a voucher, view the order, or return to the main
 * screen. onCreate reads both extras before initView, so the pay-type styling and later clicks can
 * use them. The upload and detail screens are opened for a result with one shared request code. An
 * OK from either one is passed back to this screen's caller, and this screen closes.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.zhusx.kotlin.Intents

class OrderPaySuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_pay_success)
        // The order-code extra is required: the !! throws if it is absent, and every click handler
        // that opens another screen forwards this value.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        // Pay type may be null; any value other than "1" or "2" keeps the layout's default texts
        // and styling.
        payType = intent?.getStringExtra("ASDA")
        initView()
    }

    private lateinit var orderCode: String

    private var payType: String? = null

    private fun initView() {
        findViewById<TextView>(R.id.tv_goShop).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_upload).setOnClickListener(this)

        // Type "1" shows the upload button and restyles the shop button with a border, while type
        // "2" only replaces the title.
        when (payType) {
            "1" -> {
                findViewById<TextView>(R.id.tv_title).text = "订单提交完成"
                findViewById<TextView>(R.id.tv_desc).text = "请尽快上传凭证～"
                findViewById<TextView>(R.id.tv_upload).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goShop).setBackgroundResource(R.drawable.btn_theme_border_bg)
                findViewById<TextView>(R.id.tv_goShop).setTextColor(resources.getColor(R.color.font_themeBlack))
            }

            "2" -> {
                findViewById<TextView>(R.id.tv_title).text = "订单提交完成"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_upload -> {
                // Upload and detail share request code 55, so onActivityResult handles an OK from
                // either one the same way.
                Intents.internalStartActivityForResult(this, OrderOfflineUploadActivity::class.java, 55, arrayOf("JASJFSALFJSA" to orderCode))
            }

            com.melvozo.business.R.id.tv_order -> {
                Intents.internalStartActivityForResult(this, AppOrderDetailActivity::class.java, 55, arrayOf("JASJFSALFJSA" to orderCode))
            }

            com.melvozo.business.R.id.tv_goShop -> {
                val i = Intent(this, MainActivity::class.java)
                i.putExtra("ASDFASDFASF", 1)
                startActivity(i)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing RESULT_OK upward before finishing lets the screen that opened this one also
        // react to the finished flow.
        if (resultCode == RESULT_OK && requestCode == 55) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
