/*
 * Lets a signed-in user move their account to a new phone number: one request sends an SMS code to
 * the number typed, and a second submits the password, the new number and the code together. Both
 * requests are LoadData objects created in initRequest, and onClick fires them only after its
 * input checks pass. A completed code request disables the code button and starts the 60-second
 * timer built in initView, whose onFinish enables it again. A completed submit returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import kotlinx.android.synthetic.main.activity_update_bind_phone.*

class UpdateBindPhoneActivity : BaseActivity() {
    // Assigned in initView and started only from the code request's completion callback; onDestroy
    // cancels it so ticks stop writing to the view once the screen is gone.
    private lateinit var timer: CountDownTimer

    private lateinit var codeData: LoadData<Void>

    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_bind_phone)
        // initView must run before any click or destroy can happen, because it assigns timer,
        // which the code callback and onDestroy both use.
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendMsmCode, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Disabling the button blocks further code requests until the timer's onFinish
                // enables it again.
                tv_code.isEnabled = false
                timer.start()
            }
        })

        submitData = LoadData(Api.UpdateBindPhone, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Tells the calling screen that the binding changed before this one closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_submit.setOnClickListener(this)
        tv_code.setOnClickListener(this)

        // 60 second cooldown before another code can be requested
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_code.text = "获取验证码"
                tv_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, so 59400 ms left shows as "59s".
                tv_code.text = "${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                val phone = edit_phone.text.toString()
                when {
                    phone.isBlank() -> {
                        showToast("请输入手机号")
                        return
                    }
                    // A blank number is rejected first with its own message, so this format check
                    // only sees non-empty input.
                    !_Strings.isMobilePhone(phone) -> {
                        showToast("输入的手机号不正确")
                        return
                    }
                }
                // Sends "update" as the use value, where the visitor login screen sends "register"
                // for its code request.
                codeData._refreshData(
                        "phone" to phone,
                        "use" to "update",
                        "tag" to "phone"
                )
            }
            R.id.tv_submit -> {
                // Checks run in the order password, phone format, code; the first one that fails
                // shows its toast and returns before any request is made.
                val pwd = edit_pwd.text.toString()
                when {
                    pwd.isBlank() -> {
                        showToast("请输入密码")
                        return
                    }
                }
                val newPhone = edit_phone.text.toString()
                when {
                    !_Strings.isMobilePhone(newPhone) -> {
                        showToast("输入的手机号不正确")
                        return
                    }
                }

                val code = edit_code.text.toString()
                when {
                    code.isBlank() -> {
                        showToast("请输入验证码")
                        return
                    }
                }
                submitData.refreshDataForExtra(
                        "password" to pwd,
                        "newPhone" to newPhone,
                        "securityCode" to code
                ) {
                    // Block handed to refreshDataForExtra that copies the new number into the
                    // cached store's phone; the safe call skips it when vStore is null.
                    UserInfoManager.vStore?.phone = newPhone
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
