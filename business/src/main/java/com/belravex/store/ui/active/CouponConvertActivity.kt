/*
 * Redeems a typed code. The submit button is enabled only while the code field has text. A click
 * sends the code through a LoadData request on Api.CouponGet. When that request completes, the
 * activity shows the result message, returns RESULT_OK and closes.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class CouponConvertActivity : BaseActivity() {

    /**
     * Assigned in initRequest during onCreate; onClick relies on it already being set.
     */
    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_convert)

        initView()
        initRequest()
    }


    private fun initRequest() {
        loadData = LoadData(Api.CouponGet, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Set before finish so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        findViewById<EditText>(R.id.edit_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_submit).also {
                    val editText = findViewById<EditText>(R.id.edit_code)
                    // Checks emptiness only, so a field holding just spaces still enables the
                    // button; onClick therefore repeats a blank check.
                    it.isEnabled = !editText.text.isNullOrEmpty()
                }
            }

        })
    }

    override fun onClick(v: View) {
        val editText = findViewById<EditText>(R.id.edit_code)
        val code = editText.text.toString()
        when (v.id) {
            R.id.tv_submit -> {
                // Rejects empty and whitespace-only input such as "   " with a toast, so no
                // request is sent.
                if (code.isNullOrBlank()) {
                    showToast("请输入兑换码")
                    return
                }
                // The code goes out as the single parameter "code"; the listener set in
                // initRequest handles the reply.
                loadData._refreshData(
                    "code" to code
                )
            }
        }
    }

}
