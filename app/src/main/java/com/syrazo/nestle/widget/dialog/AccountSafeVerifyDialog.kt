/*
 * A bottom-aligned dialog that checks an SMS code before logging in with the given userName and
 * password. Tapping the code button sends an SMS request; on completion it shows the server
 * message, disables the button and starts a 60-second countdown that relabels it every tick and
 * re-enables it at the end. Confirm refuses an empty code, otherwise it sends the login request.
 * On completion the dialog dismisses itself and passes the result data to _callBackListener with
 * 0. Dismissing the dialog cancels the countdown.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.app._BaseDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._TextView

class AccountSafeVerifyDialog(
        val curActivity: BaseActivity,
        val userName: String,
        val password: String
)
    : _BaseDialog(curActivity), View.OnClickListener {

    /**
     * Login request that carries the SMS code; its result is handed to the caller.
     */
    private lateinit var loadData: LoadData<LoginEntity>
    /**
     * SMS-sending request; only its message is used.
     */
    private lateinit var codeData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_account_verify)

        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.Login, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                // The dialog closes before the caller receives the login data.
                dismiss()
                _callBackListener.callBack(0, result.data)
            }
        })

        codeData = LoadData(Api.SendSms, curActivity)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                curActivity.showToast(result.message)
                // Disabling the button blocks repeat sends until the timer's onFinish re-enables
                // it.
                findViewById<TextView>(R.id.tv_getCode).isEnabled = false
                timer.start()
            }
        })
    }

    private fun initView() {
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_getCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // The countdown runs 60000 ms in 1000 ms steps. onTick gets the remaining milliseconds,
        // divided to whole seconds, so 59400 is shown as 59.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_getCode).isEnabled = true
                findViewById<_TextView>(R.id.tv_getCode).setText("获取验证码")
            }

            override fun onTick(l: Long) {
                findViewById<_TextView>(R.id.tv_getCode).setText("${l / 1000}s后重新获取")
            }
        }

        // The phone field shows userName after passing it through _Strings.hideMiddleText with 3
        // and 4.
        findViewById<TextView>(R.id.tv_phone).text = if (userName == null) "" else _Strings.hideMiddleText(userName, 3, 4)

        // Cancelling the timer here stops the ticks from updating views after the dialog closes.
        setOnDismissListener {
            timer.cancel()
        }
    }

    /**
     * Assigned in initView during init, so it exists before any click or completed request uses
     * it.
     */
    lateinit var timer: CountDownTimer

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_getCode -> {
                // userName is sent as the phone number, together with a fixed scene value.
                codeData._refreshData("phone" to userName, "scene" to "APP_LOGIN")
            }
            R.id.tv_confirm -> {
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                // Only emptiness is checked; any non-empty text is sent as smsCode.
                if (code.isEmpty()) {
                    curActivity.showToast("请输入验证码")
                    return
                }
                loadData._refreshData("userName" to userName, "password" to password, "smsCode" to code)
            }
        }
    }
    
}
