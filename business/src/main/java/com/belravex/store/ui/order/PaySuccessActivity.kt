/*
 * Shows a payment-completed screen for one order, can reveal a hint, and lets the user open that
 * order's detail page, which also closes this screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import kotlinx.android.synthetic.main.activity_pay_success.*

import org.jetbrains.anko.startActivity

class PaySuccessActivity : BaseActivity(), View.OnClickListener {


    private lateinit var orderSn : String
    private var payMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        orderSn = intent.getStringExtra("EXTRA-ID")
        //0 不需要提示 1 需要提示
        payMode = intent.getIntExtra("123123", 0)

        initRequest()
        initView()
    }

    private fun initView() {
        tv_order.setOnClickListener(this)
        // Only the value 1 reveals the hint; 0 or any other value leaves tv_hint untouched.
        if (payMode == 1) tv_hint.visibility = View.VISIBLE

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_order -> {
                startActivity<OrderDetailForPlatformActivity>("EXTRA-ID" to orderSn)
                // The result is set after the detail page is launched, so a caller waiting for a
                // result receives RESULT_OK when this screen finishes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


    private fun initRequest() {

    }

}
