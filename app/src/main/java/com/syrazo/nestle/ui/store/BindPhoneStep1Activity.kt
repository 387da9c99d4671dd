/*
 * Step one of changing the bound phone shows the phone saved for the current store and requests an
 * SMS code for it. It then checks that code with the server. Both request callbacks use the
 * countdown timer, which initView creates before initRequest runs. A successful check hands the
 * phone and code to BindPhoneStep2Activity. An OK result from that screen is passed back up and
 * also closes this screen.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_bind_phone_check.*

class BindPhoneStep1Activity : BaseActivity() {

    private lateinit var codeData: LoadData<Void>
    private lateinit var checkData: LoadData<Void>

    // This is created in initView and cancelled in onDestroy, so no tick touches the views after
    // the screen is gone.
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone_check)
        
        initView()
        initRequest()
        initData()
    }



    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button stays disabled until the timer's onFinish enables it again, so no
                // second SMS can be requested within the 60 seconds.
                tv_getCode.isEnabled = false
                timer.start()
            }
        })

        // This request runs only after confirm passes both empty checks, and its success is the
        // only path to step two.
        checkData = LoadData(Api.CheckOffCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Pass the verified old phone and its code on to the second step
                Intents.internalStartActivityForResult(this@BindPhoneStep1Activity, BindPhoneStep2Activity::class.java, 11, arrayOf("SFSAFAFS" to tv_phone.text.toString(), "JASJFSALFJSA" to edit_code.text.toString()))
            }
        })
    }

    private fun initView() {
        iv_close.setOnClickListener(this)
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        // The timer counts 60 s in 1 s ticks, and onTick drops the leftover milliseconds, so
        // 42,300 ms shows as 42.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(s: Long) {
                tv_getCode.text = (s / 1000).toString() + "s后重新获取"
            }
        }
    }



    private fun initData() {
        // The phone is not typed on this screen. With no stored store the field is set to null,
        // TextView shows it empty, and the empty checks in onClick block both requests.
        tv_phone.text = UserInfoManager.getStore()?.userName
    }



    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.iv_close -> {
                layout_hint.visibility = View.GONE
            }
            com.melvozo.business.R.id.tv_getCode -> {
                val phone = tv_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "scene" to "APP_LOGIN")
            }
            com.melvozo.business.R.id.tv_confirm -> {
                val phone = tv_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                // The check sends the phone as userName, while the SMS request sends it as phone.
                checkData._refreshData("userName" to phone, "scene" to "APP_LOGIN", "smsCode" to code)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from step two is passed on. Any other result leaves this screen open so
        // the user can try again.
        if (resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
