/*
 * Lets the user pick a reason and ask for an order to be cancelled. The submit button becomes
 * enabled once a radio option is checked. Tapping it sends the order code and the checked option's
 * label to Api.AppOrderCancel, and on success the screen returns RESULT_OK to its caller and
 * closes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.utils._Activitys

class OrderCancelActivity : BaseActivity() {

    private lateinit var orderCode: String
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_cancel)
        // Throws if the extra is missing, so callers must always pass the order code.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        // 申请取消
        submitData = LoadData(Api.AppOrderCancel, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // RESULT_OK tells the starting screen that the cancellation went through, so it
                // can react.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // The first selection enables submit, and nothing disables it again.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, _ ->
            findViewById<TextView>(R.id.tv_submit).isEnabled = true
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_submit) {
            // The reason sent is the visible text of whichever radio button the group reports as
            // checked.
            val radioButton = findViewById<RadioGroup>(R.id.radio).findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId)
            submitData._refreshData(Pair("orderCode", orderCode), Pair("cancelReason", radioButton.text.toString()))
        }
    }
}
