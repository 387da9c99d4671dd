/*
 * Runs the first step of phone registration: the user requests an SMS code, enters it, and the
 * code is checked before RegisterActivity opens. codeData sends the SMS and then starts a
 * 60-second CountDownTimer that locks the get-code button. checkData verifies phone and code; on
 * success it forwards the returned RegisterInfoEntity with the typed phone and code. The button's
 * enabled state is set in three places that must agree: the phone TextWatcher, the timer's
 * onFinish and the SMS success callback.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_register_pwd.*

/**
 * 用户注册
 */
class RegisterPwdActivity : BaseActivity() {
    private lateinit var checkData: LoadData<RegisterInfoEntity>
    private lateinit var codeData: LoadData<Void>
    // Created in initView, which onCreate runs before initRequest, so it exists before any SMS
    // callback calls start and before onDestroy cancels it.
    lateinit var timer: CountDownTimer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button is disabled before the countdown starts and stays locked throughout,
                // because the TextWatcher will not re-enable it while the label shows the seconds
                // text.
                tv_getCode.isEnabled = false
                timer.start()
            }
        })

        checkData = LoadData(Api.CheckAuthCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<RegisterInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                // request code 4242
                Intents.internalStartActivityForResult(
                    this@RegisterPwdActivity, RegisterActivity::class.java, 4242,
                    arrayOf(
                        "needRefreshData" to false,
                        "SFSAFAFS" to result.data,
                        "userName" to edit_phone.text.toString(),
                        "smsCode" to edit_code.text.toString()
                    )
                )
            }
        })

    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // Counts down 60 000 ms in 1 000 ms ticks; with 59 000 ms left the label starts with
        // "59s". onFinish then restores the idle label.
        timer = object : CountDownTimer(60 * 1000.toLong(), 1000) {
            override fun onFinish() {
                // Re-enables only if the phone field still holds exactly 11 characters; a
                // 10-character entry keeps the button disabled until one more digit is typed.
                tv_getCode.isEnabled = edit_phone.text.toString().length == 11
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }

        Utils.checkSubmit(tv_confirm, edit_phone, edit_code)

        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length == 11) {
                    // At 11 characters the button is enabled only when the label equals the idle
                    // text, which is false during a countdown, so editing the number cannot break
                    // the 60-second lock.
                    tv_getCode.isEnabled = tv_getCode.text.toString() == "获取验证码"
                } else {
                    tv_getCode.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                codeData._refreshData(
                    "phone" to phone,
                    "scene" to "APP_REGISTER"
                )
            }
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }

                // The confirm branch also checks the number's format with _Strings.isMobilePhone
                // before sending.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("手机号有误，请重新输入")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }

                checkData._refreshData(
                    "userName" to phone,
                    "scene" to "APP_REGISTER",
                    "smsCode" to code
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they do not update views of a destroyed activity.
        timer.cancel()
    }


}
