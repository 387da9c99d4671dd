/*
 * Runs the second step of account cancellation, where the user enters a phone number, requests an
 * SMS code and confirms. Three requests chain in order. codeData sends the code, and its
 * completion starts a 60-second countdown that locks the code button. checkData verifies phone and
 * code after a confirmation dialog, and its completion triggers loadData. When loadData completes,
 * stored user info is deleted and the login screen opens. initView must run before initRequest,
 * because the code listener starts timer.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

/**
 * 注销账号
 */
class LogoffAccount2Activity : BaseActivity() {

    /**
     * Performs the cancellation itself; it is sent with no parameters and only from checkData's
     * completion.
     */
    private lateinit var loadData: LoadData<Void>
    private lateinit var codeData: LoadData<Void>
    private lateinit var checkData: LoadData<Void>
    /**
     * Created in initView, started when the SMS request completes, and cancelled in onDestroy.
     */
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff2)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Lock the button while the countdown runs
                findViewById<_TextView>(R.id.tv_getCode).isEnabled = false
                timer.start()
            }
        })

        checkData = LoadData(Api.CheckOffCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // loadData is already assigned here, because this listener only fires after
                // initRequest has finished; the verified code is what gates the actual
                // cancellation.
                loadData._refreshData()
            }
        })

        loadData = LoadData(Api.Logoff, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("申请已提交")
                // User info is deleted before navigating, so the login screen is opened after the
                // local account data is gone.
                UserInfoManager.deleteUserInfo()

                Intents.internalStartActivity(
                        this@LogoffAccount2Activity,
                        LoginActivity::class.java
                )
            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_getCode).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Counts down 60 seconds in 1-second ticks. For example, millisUntilFinished of 59_400
        // shows 59 because of integer division. onFinish re-enables the button and restores its
        // label.
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onFinish() {
                findViewById<_TextView>(R.id.tv_getCode).run {
                    isEnabled = true
                    text = "获取验证码"
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<_TextView>(R.id.tv_getCode).run {
                    text = "${millisUntilFinished / 1000}s后重新获取"
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_cancel -> {
                finish()
            }
            com.melvozo.business.R.id.tv_confirm -> {
                // Both fields are only checked for emptiness, so whitespace passes, and nothing is
                // sent until the dialog's confirm action runs.
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isEmpty()) {
                    showToast("请输入手机验证码")
                    return
                }

                DialogUtils.showAlertDialog2(
                        this,
                        "注销账户表示您主动放弃权益，请仔细阅读放弃权益内容，确认是否注销账户",
                        "确认注销"
                ) {
                    // The phone goes out as userName here but as phone in the SMS request; the
                    // scene value CANCELLATION is the same in both.
                    checkData._refreshData(
                            "userName" to phone,
                            "scene" to "CANCELLATION",
                            "smsCode" to code
                    )
                }
            }

            com.melvozo.business.R.id.tv_getCode -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }

                // Only the phone is required; the button is disabled and the countdown started in
                // codeData's __onComplete rather than here.
                codeData._refreshData(
                        "phone" to phone,
                        "scene" to "CANCELLATION"
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so onTick and onFinish do not touch views after the activity is
        // destroyed.
        timer.cancel()
    }
}
