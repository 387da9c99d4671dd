/*
 * Step two of changing the bound phone takes the old phone and its checked code from step one. The
 * user enters a new phone, requests an SMS for it, and submits the old and new pairs in one bind
 * request. A successful bind clears the saved login state and opens LoginActivity. Both the text
 * watcher and the timer switch the code button on and off. The watcher reads the button label to
 * tell whether a countdown is running.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.user.LoginActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneStep2Activity : BaseActivity() {

    private lateinit var codeData: LoadData<Void>
    private lateinit var loadData: LoadData<Void>

    lateinit var timer: CountDownTimer
    // This is null when the extra is missing. onCreate reads it before initView uses it for the
    // hint.
    var oldPhone : String? = null
    private lateinit var oldCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        oldPhone = intent?.getStringExtra("SFSAFAFS")
        // A missing code becomes an empty string and is still sent in the bind request.
        oldCode = intent?.getStringExtra("JASJFSALFJSA") ?: ""
        initView()
        initRequest()
    }



    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                tv_getCode.isEnabled = false
                timer.start()
            }
        })
        loadData = LoadData(Api.BindPhone, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("请重新登录")
                // The old account is removed from the local database only when an old phone
                // arrived and is not empty.
                oldPhone?.takeIf { it.isNotEmpty() }?.let {
                    DBManager.removeAccount(it)
                }
                // The saved password, user, store and temp token are all reset before the app
                // exits to login.
                UserInfoManager.setPassword("")
                UserInfoManager.setUser(null)
                UserInfoManager.setStore(null)
                UserInfoManager.setTempToken(null)

                _exitSystem(false)
                // LoginActivity starts 300 ms later, through a message posted on tv_confirm's
                // handler, so it runs after _exitSystem(false) has returned.
                tv_confirm.postDelayed({
                    Intents.internalStartActivity(this@BindPhoneStep2Activity, LoginActivity::class.java, arrayOf("SFSAFAFS" to true))
                },300)
            }
        })
    }

    private fun initView() {
        iv_close.setOnClickListener(this)
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(s: Long) {
                tv_getCode.text = (s / 1000).toString() + "s后重新获取"
            }
        }

        Utils.checkSubmit(tv_confirm, edit_phone ,edit_code)

        edit_phone.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly 11 characters enables the button only when the label matches the text
                // set in onFinish. During a countdown the label shows the seconds left. For
                // example, typing the eleventh digit at 30 s leaves the button disabled.
                if (s?.length  == 11){
                    tv_getCode.isEnabled = tv_getCode.text.toString() == "获取验证码"
                }else{
                    tv_getCode.isEnabled = false
                }
            }

        })

        // The mutable property is copied into a local so the null check smart-casts for
        // startsWith.
        val oldPhone = oldPhone
        // The second hint appears only for old phones with this prefix. A null or other value
        // leaves the visibility the layout gives it.
        if(oldPhone != null && oldPhone.startsWith("MM")){
            tv_hint2.visibility = View.VISIBLE
        }

    }



    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.iv_close -> {
                layout_hint.visibility = View.GONE
            }
            com.melvozo.business.R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "scene" to "APP_LOGIN")
            }
            com.melvozo.business.R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                // Only the new phone and code are checked here. oldPhone can still be null, and
                // oldCode can be empty.
                loadData._refreshData("oldUserName" to oldPhone, "oldSmsCode" to oldCode, "newUserName" to phone, "newSmsCode" to code)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer keeps onTick and onFinish from writing to destroyed views.
        timer.cancel()
    }
}
