/*
 * Lets a user recover or reset a password using a phone number and an SMS code. There are two
 * LoadData requests. codeData sends the SMS, and when it completes it disables the code button and
 * starts a 60-second countdown. loadData submits the reset and closes the screen with RESULT_OK.
 * onCreate must call initView before initRequest, because initView creates the timer that the SMS
 * listener starts. When the intent extra holds a valid mobile number, the phone field is prefilled
 * and locked, and the title switches to the reset wording.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : BaseActivity() {
    // This is the SMS request, and its completion is what starts the countdown; loadData is the
    // reset request, and its completion closes the activity.
    private lateinit var codeData: LoadData<Void>
    private lateinit var loadData: LoadData<Void>
    // This is lateinit and is only assigned in initView, so the SMS listener and onDestroy both
    // rely on initView having run first in onCreate.
    lateinit var timer: CountDownTimer
    private var resetAccount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        // The extra may be missing, so this stays nullable; initView treats null the same as an
        // invalid number.
        resetAccount = intent?.getStringExtra("SFSAFAFS");
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // The button is disabled before the timer starts, so the phone TextWatcher keeps
                // it off while the label shows the countdown instead of the idle text.
                tv_getCode.isEnabled = false
                timer.start()
            }
        })
        loadData = LoadData(Api.ResetPwd, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                // Closes only when the reset request completes; RESULT_OK lets the caller clear its
                // password field.
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // The timer runs 60 000 ms in total and ticks every 1 000 ms; a tick with 42 000 ms left
        // shows 42 followed by the suffix.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                // When the countdown ends, the button is re-enabled only if the phone field
                // currently holds 11 characters, and the idle label is restored so the
                // TextWatcher's comparison can match again.
                tv_getCode.isEnabled = edit_phone.text.toString().length == 11
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }

        Utils.checkSubmit(tv_confirm, edit_phone, edit_code, edit_pwd, edit_pwd2)
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only an 11-digit number enables the button, and only while no countdown is running
                if (s != null && s.length == 11) {
                    tv_getCode.isEnabled =  tv_getCode.text.toString() == "获取验证码"
                } else {
                    tv_getCode.isEnabled = false
                }
            }
        })

        Utils.checkEditCleanEye(edit_pwd, iv_clean, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, iv_clean2, iv_show2)

        // Null, empty and non-mobile values all get the recover title; only a value that passes
        // isMobilePhone fills and locks the field.
        if (resetAccount.isNullOrEmpty() || !_Strings.isMobilePhone(resetAccount)) {
            tv_titleBar_title.text = "找回密码"
        } else {
            tv_titleBar_title.text = "重置密码"
            edit_phone.setText(resetAccount)
            // Focus and enabled state are all switched off so the prefilled account cannot be
            // edited.
            edit_phone.isFocusable = false
            edit_phone.isFocusableInTouchMode = false
            edit_phone.isEnabled = false
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                // The checks run in order: phone, code, password, then match. The first failure
                // shows a toast and returns without sending any request.
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                val pwd = edit_pwd.text.toString()
                val pwd2 = edit_pwd2.text.toString()
                if (pwd.isEmpty()) {
                    showToast("请输入密码")
                    return
                }
                // If pwd is filled and pwd2 is empty, this mismatch check catches it, so pwd2
                // needs no separate empty check.
                if (pwd != pwd2) {
                    showToast("输入的两次密码不一致")
                    return
                }
                loadData._refreshData("userName" to phone, "smsCode" to code, "password" to pwd, "confirmPassword" to pwd2)
            }
            com.melvozo.business.R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                // Only emptiness is checked here, because the TextWatcher already keeps this
                // button disabled unless the number has 11 characters.
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "scene" to "APP_RESET_PWD")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled so no tick or finish callback touches the views after the
        // activity is destroyed.
        timer.cancel()
    }
}
