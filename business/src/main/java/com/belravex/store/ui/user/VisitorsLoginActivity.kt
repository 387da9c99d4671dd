/*
 * Signs a visitor in with a phone number and an SMS code instead of a password. One LoadData sends
 * the code through an endpoint that needs no prior login, and a second posts phone and code to the
 * visitor login endpoint. When login completes, the returned user is stored and the screen closes
 * with RESULT_OK. The code button follows a cooldown pattern: after each completed send it is
 * disabled and counts down for 60 seconds. Login also requires the agreement checkbox, whose state
 * is iv_check's selected flag, and the agreement text links each protocol to a web article page.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import kotlinx.android.synthetic.main.activity_login_visitor.*
import org.jetbrains.anko.startActivity

class VisitorsLoginActivity : BaseActivity() {
    /**
     * Assigned in initView, started only by the code request's completion callback and cancelled
     * in onDestroy.
     */
    private lateinit var timer: CountDownTimer
    private lateinit var codeData: LoadData<Void>

    private lateinit var loginData: LoadData<UserEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_visitor)
        // initView runs first so timer exists before any click or onDestroy reaches it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loginData = LoadData(Api.LoginForVisitors, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<UserEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserEntity>) {
                // The user is handed to UserInfoManager before setResult and finish, so it is
                // already set by the time the caller sees RESULT_OK.
                UserInfoManager.setUser(result.data)
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        codeData = LoadData(Api.SendMsmCodeNoAuth, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Keeps the button disabled until the timer's onFinish, so no second code can be
                // requested during the countdown.
                tv_code.isEnabled = false
                timer.start()
            }
        })
    }

    private fun initView() {
        tv_code.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        iv_check.setOnClickListener(this)

        // Agreement text with clickable links to each protocol page
        tv_check.text =
                _Span.newSpan("勾选此处即表示您同意示例企业")
                        .append("《示例商城平台服务协议》").setTextColor(resources.getColor(R.color.theme))
                        .setOnClickListener(
                                tv_check,
                                View.OnClickListener {
                                    // Each of the four links opens WebArticleActivity with its
                                    // visible title as EXTRA_TITLE and a "data" key choosing the
                                    // article; the links differ only in these two values.
                                    startActivity<WebArticleActivity>(
                                            Intent.EXTRA_TITLE to "示例商城平台服务协议", "data" to "user_service_protocol"
                                    )
                                }
                        )
                        .append("《示例商城店铺服务协议》").setTextColor(resources.getColor(R.color.theme))
                        .setOnClickListener(
                                tv_check,
                                View.OnClickListener {
                                    startActivity<WebArticleActivity>(
                                            Intent.EXTRA_TITLE to "示例商城店铺服务协议", "data" to "dealer_service_protocol"
                                    )
                                }
                        )
                        .append("《隐私政策》").setTextColor(resources.getColor(R.color.theme))
                        .setOnClickListener(
                                tv_check,
                                View.OnClickListener {
                                    startActivity<WebArticleActivity>(
                                            Intent.EXTRA_TITLE to "隐私政策", "data" to "privacy_agreement"
                                    )
                                }
                        )
                        .append("《代收代付协议》")
                        .setTextColor(resources.getColor(R.color.theme))
                        .setOnClickListener(tv_check, View.OnClickListener {
                            startActivity<WebArticleActivity>(
                                    Intent.EXTRA_TITLE to "代收代付协议", "data" to "dealer_business_protocol"
                            )
                        })
                        .build()

        // 60 second cooldown before another code can be requested
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_code.text = "获取验证码"
                tv_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, so 1800 ms left shows as "1s".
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
                    // Reached only for non-blank input, because the blank case above returns first
                    // with its own message.
                    !_Strings.isMobilePhone(phone) -> {
                        showToast("请输入正确的手机号")
                        return
                    }
                }
                // Sends "register" as the use value, where the bind-phone screen sends "update".
                codeData._refreshData(
                        "phone" to phone,
                        "use" to "register",
                        "tag" to "phone"
                )
            }
            R.id.tv_login -> {
                // Phone and code are checked only for blank here, then the agreement; only the
                // code button runs the phone format check.
                val phone = edit_phone.text.toString()
                when {
                    phone.isBlank() -> {
                        showToast("请输入手机号")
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
                when {
                    // The agreement state is iv_check's selected flag, which only the iv_check
                    // branch below toggles.
                    !iv_check.isSelected -> {
                        showToast("需同意相关协议")
                        return
                    }
                }

                // "applicationId" is sent as the same fixed value with every login request.
                loginData._refreshData(
                        "applicationId" to "MMT_ANDRIOD",
                        "phone" to phone,
                        "code" to code
                )
            }
            R.id.tv_return -> {
                // Closes without calling setResult, so the caller gets the default cancelled
                // result rather than RESULT_OK.
                finish()
            }
            R.id.iv_check -> {
                // Each tap flips the flag, so two taps leave the agreement unchecked again.
                iv_check.isSelected = !iv_check.isSelected
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks and onFinish, which would otherwise keep updating tv_code after the
        // activity is destroyed.
        timer.cancel()
    }
}
