/*
 * Binds a phone number to the current store account in two server steps: a tv_code click sends a
 * verification code through codeData, and a tv_submit click sends the phone and code through
 * submitData. When the code request completes, tv_code is disabled and the timer starts; the
 * timer's onFinish re-enables it. When the bind request completes, the phone is written to
 * UserInfoManager.vStore, RESULT_OK is returned and the screen closes. onCreate runs initView
 * before initRequest, so timer is assigned before either loader can complete, and onDestroy
 * cancels it.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings

class BindPhoneActivity : BaseActivity() {

    /**
     * Loader for Api.SendMsmCode. It is created in initRequest and only refreshed from the tv_code
     * click once the phone passes both checks.
     */
    private lateinit var codeData: LoadData<Void>
    private lateinit var submitData: LoadData<Void>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendMsmCode, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                    // Shows the server message, then disables tv_code so no second code can be
                    // requested until the countdown's onFinish re-enables it.
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                        showToast(result.getMessage())
                        findViewById<TextView>(R.id.tv_code).apply {
                            isEnabled = false
                            timer.start()
                        }
                    }
                })
        submitData = LoadData(Api.BindPhone, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                        // The phone is read from the field when the response arrives, not when
                        // submit was clicked. If vStore is null, nothing is stored, but RESULT_OK
                        // is still returned.
                        UserInfoManager.vStore?.phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        // 60 s countdown before another code can be requested
        timer = object : CountDownTimer(60 * 1000, 1000) {
            // Restores the button label and makes it clickable again after the full 60 seconds.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).run {
                    text = "获取验证码"
                    isEnabled = true
                }
            }

            // Integer division truncates, so 59,400 ms left shows as "59s".
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s"
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_code -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                when {
                    // The blank check comes first, so an empty field gets its own message rather
                    // than the format one. Only a phone that passes _Strings.isMobilePhone sends
                    // phone, tag and use.
                    phone.isBlank() -> showToast("请输入手机号")
                    !_Strings.isMobilePhone(phone) -> showToast("输入的手机号不正确")
                    else -> codeData._refreshData(
                            "phone" to phone,
                            "tag" to "phone",
                            "use" to "bind"
                    )
                }
            }
            com.melvozo.business.R.id.tv_submit -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                when {
                    // Here there is no separate blank check, so an empty phone gets the format
                    // message.
                    !_Strings.isMobilePhone(phone) -> showToast("输入的手机号不正确")
                    else -> {
                        val code = findViewById<EditText>(R.id.edit_code).text.toString()
                        when {
                            // Only a non-blank code sends the bind request with phone and
                            // securityCode.
                            code.isNullOrBlank() -> showToast("请输入验证码")
                            else -> submitData._refreshData(
                                    "phone" to phone,
                                    "securityCode" to code
                            )
                        }
                    }
                }

            }
        }
    }


    /**
     * Assigned in initView. onDestroy cancels it so that ticks stop updating tv_code after the
     * activity is gone.
     */
    private lateinit var timer: CountDownTimer

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
