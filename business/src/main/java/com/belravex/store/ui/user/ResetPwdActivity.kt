/*
 * Runs a phone-verified password form in one of two modes: mode "1" uses the endpoints that need
 * no login, and any other mode uses the authenticated send-code and modify-password endpoints. A
 * code request is validated locally and sent through codeData; when it completes, the code button
 * is disabled while a 60-second timer counts down and then re-enables it. The submit button is
 * enabled only while all four fields hold text. A submit is validated again before submitData
 * posts phone, code and password, and its completion sets RESULT_OK and closes the screen.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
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
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget._CleanableEditText
import com.zhusx.core.widget.view._ImageView

class ResetPwdActivity : BaseActivity() {


    // "1": forgotten password (no login); anything else: change password
    private lateinit var mode: String
    private lateinit var codeData: LoadData<Void>
    private lateinit var submitData: LoadData<Void>
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        // A missing extra falls back to "1", so a caller that passes nothing gets the no-login
        // flow.
        mode = intent?.getStringExtra("ASDA") ?: "1"
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The same mode test picks the title in initView and the request parameters in onClick, so
        // all three checks must stay in step.
        if (mode != "1") {
            codeData = LoadData(Api.SendMsmCode, this)
            submitData = LoadData(Api.ModifyPwd, this)
        } else {
            codeData = LoadData(Api.SendMsmCodeNoAuth, this)
            submitData = LoadData(Api.ResetPwd, this)
        }
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // timer is assigned in initView, which onCreate runs before initRequest, so it is
                // ready by the time any response arrives.
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                timer.start()
            }
        })
        // Only a completed submit ends the screen, and the caller then sees RESULT_OK.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        if (mode != "1") {
            findViewById<TextView>(R.id.tv_title).text = "修改密码"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "忘记密码"
        }
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show1).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show2).setOnClickListener(this)
        // Counts down 60 seconds in one-second ticks; onFinish restores the button label and
        // re-enables it for another request.
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_code).isEnabled = true
            }

            override fun onTick(s: Long) {
                // Integer division truncates the remaining time; for example, 45_800 ms shows as
                // "45s".
                findViewById<TextView>(R.id.tv_code).text = "${s / 1000}s"
            }
        }
        findViewById<_CleanableEditText>(R.id.edit_phone).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.edit_code).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.edit_pwd).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.edit_pwd2).addTextChangedListener(textChange)
    }

    /**
     * Property initializers run during construction, so this watcher exists before onCreate calls
     * initView, even though it is declared below it.
     */
    private val textChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // This is recomputed on every edit of any of the four fields; a single empty field
            // keeps submit disabled.
            findViewById<TextView>(R.id.tv_submit).isEnabled =
                !findViewById<_CleanableEditText>(R.id.edit_phone).text.isNullOrEmpty() &&
                !findViewById<EditText>(R.id.edit_code).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.edit_pwd).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.edit_pwd2).text.isNullOrEmpty()
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_show1 -> {
                findViewById<_ImageView>(R.id.iv_show1).isSelected =
                    !findViewById<_ImageView>(R.id.iv_show1).isSelected
                // A selected toggle hides the password and an unselected one shows it, so each
                // click flips between the two.
                if (findViewById<_ImageView>(R.id.iv_show1).isSelected) {
                    _EditTexts._hidePassword(findViewById<EditText>(R.id.edit_pwd))
                } else {
                    _EditTexts._showPassword(findViewById<EditText>(R.id.edit_pwd))
                }
            }
            R.id.iv_show2 -> {
                findViewById<_ImageView>(R.id.iv_show2).isSelected =
                    !findViewById<_ImageView>(R.id.iv_show2).isSelected
                if (findViewById<_ImageView>(R.id.iv_show2).isSelected) {
                    _EditTexts._hidePassword(findViewById<EditText>(R.id.edit_pwd2))
                } else {
                    _EditTexts._showPassword(findViewById<EditText>(R.id.edit_pwd2))
                }
            }
            R.id.tv_code -> {
                val phone = findViewById<_CleanableEditText>(R.id.edit_phone).text.toString()
                if (phone.isNullOrBlank()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }
                // Any mode other than "1" sends an extra "tag" parameter and "use" of "update";
                // mode "1" sends "use" of "revert".
                if (mode != "1") {
                    codeData._refreshData("phone" to phone, "tag" to "password" , "use" to "update")
                } else {
                    codeData._refreshData("phone" to phone, "use" to "revert")
                }
            }
            R.id.tv_submit -> {
                val phone = findViewById<_CleanableEditText>(R.id.edit_phone).text.toString()
                // Checks are repeated here because an enabled submit button only shows that the
                // fields are non-empty, not that they are valid.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isNullOrBlank()) {
                    showToast("请输入验证码")
                    return
                }
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isNullOrBlank()) {
                    showToast("请输入密码")
                    return
                }
                val pwd2 = findViewById<EditText>(R.id.edit_pwd2).text.toString()
                // Only equality is checked for the second password field, so an empty confirmation
                // fails whenever pwd is non-empty.
                if (pwd != pwd2) {
                    showToast("两次输入密码不一致")
                    return
                }

                submitData._refreshData("phone" to phone, "securityCode" to code, "password" to pwd)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onTick and onFinish do not touch views of a destroyed
        // activity.
        timer.cancel()
    }


}
