/*
 * Runs the sign-in screen, which offers account-and-password login or phone-and-SMS-code login,
 * switched by two tabs whose mode lives in the selected flag of tv_loginPwd. onCreate wires views
 * and the countdown in initView, then builds three LoadData requests in initRequest, and onClick
 * validates input and sends one of them. Both login responses are handled alike: in password mode
 * the typed pair is saved into map, the user goes to UserInfoManager, and shopMemberType picks the
 * home activity. Sending a code locks its button for sixty seconds, and a visitor login under
 * request code 22 also leads to MainActivity.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.belravex.store.utils.MapAttr
import com.belravex.store.utils.StringAttr
import com.zhusx.core.entity._Item
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget._CleanableEditText
import com.zhusx.core.widget.view._ImageView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColorResource

/**
 * Every tappable view registers this activity as its click listener, so all taps arrive in onClick
 * below.
 */
class LoginActivity : BaseActivity() {

    /**
     * Password-login request, sent only while the password tab is active.
     */
    private lateinit var loginData: LoadData<UserEntity>
    /**
     * Last account that logged in with a password; read in initView to prefill the account field
     * and written after each successful password login.
     */
    private var account: String? by StringAttr("")

    /**
     * Account-to-password pairs from earlier password logins, feeding both the prefilled password
     * and the account drop-down suggestions.
     */
    private var map: MutableMap<String, String> by MapAttr()

    /**
     * True only between choosing a drop-down suggestion and the next edit of the account field, so
     * onTextChanged can tell a hand edit from a filled-in suggestion.
     */
    private var isAutoComplete = false

    /**
     * Sixty-second resend lock for the code button, created in initView, started by codeData's
     * completion handler and cancelled in onDestroy.
     */
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _Activitys.setStatusBarTransparent(this)
        setContentView(R.layout.activity_login)
        // initView must follow setContentView because every step looks views up by id; initRequest
        // only stores listeners, so it touches views only when responses arrive.
        initView()
        initRequest()
        YOStatService.init(this)
    }

    /**
     * Phone-and-code login request, sent only while the code tab is active.
     */
    private lateinit var loginForCodeData: LoadData<UserEntity>
    /**
     * Sends the SMS code; the response carries no data, only a message that is shown as a toast.
     */
    private lateinit var codeData: LoadData<Void>
    private fun initRequest() {
        loginForCodeData = LoadData(Api.LoginForCode, this)
        loginForCodeData._setOnLoadingListener(object : SimpleProgressRequestListener<UserEntity>(this@LoginActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserEntity>) {
                // An unselected tv_loginPwd means the password tab is active, so code logins never
                // overwrite saved pairs; the account is re-read from the field rather than taken
                // from the request parameters.
                if (!findViewById<TextView>(R.id.tv_loginPwd).isSelected) {
                    account = findViewById<AutoCompleteTextView>(R.id.edit_account).text.toString()
                    map[account!!] = findViewById<EditText>(R.id.edit_pwd).text.toString()
                    // write back so the delegate stores the updated map
                    map = map
                }
                UserInfoManager.setUser(result.data)
                // Types 1 and 2 open MainActivity and 3 and 4 open MainStoreActivity, each
                // finishing this screen so Back does not return to it; a null type falls back to
                // the empty string and reaches the else branch, whose toast then ends in null.
                when (result.data.shopMemberType ?: "") {
                    "1" -> {
                        startActivity<MainActivity>()
                        finish()
                    }
                    "2" -> {
                        startActivity<MainActivity>()
                        finish()
                    }
                    "3" -> {
                        startActivity<MainStoreActivity>()
                        finish()
                    }
                    "4" -> {
                        startActivity<MainStoreActivity>()
                        finish()
                    }
                    else -> this@LoginActivity.showToast("未知账户类型: ${result.data.shopMemberType}")
                }
            }
        })
        // Same completion handling as loginForCodeData, but this request is the one sent from the
        // password tab, so the save step at the top normally runs here.
        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<UserEntity>(this@LoginActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserEntity>) {
                if (!findViewById<TextView>(R.id.tv_loginPwd).isSelected) {
                    account = findViewById<AutoCompleteTextView>(R.id.edit_account).text.toString()
                    map[account!!] = findViewById<EditText>(R.id.edit_pwd).text.toString()
                    // write back so the delegate stores the updated map
                    map = map
                }
                UserInfoManager.setUser(result.data)
                when (result.data.shopMemberType ?: "") {
                    "1" -> {
                        startActivity<MainActivity>()
                        finish()
                    }
                    "2" -> {
                        startActivity<MainActivity>()
                        finish()
                    }
                    "3" -> {
                        startActivity<MainStoreActivity>()
                        finish()
                    }
                    "4" -> {
                        startActivity<MainStoreActivity>()
                        finish()
                    }
                    else -> this@LoginActivity.showToast("未知账户类型: ${result.data.shopMemberType}")
                }
            }
        })

        codeData = LoadData(Api.SendMsmCodeNoAuth, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@LoginActivity) {
            // The button is disabled and the countdown started only once the listener reports
            // completion, not when the request is sent.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                this@LoginActivity.showToast(result.message)
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                timer.start()
            }
        })
    }


    private fun initView() {
        // Prefill from the last password login; an account with no stored pair gives a null lookup
        // and so an empty password field.
        findViewById<AutoCompleteTextView>(R.id.edit_account).setText(account)
        findViewById<EditText>(R.id.edit_pwd).setText(map[account])

        findViewById<_ImageView>(R.id.iv_show).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loginPwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loginCode).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_yk).setOnClickListener(this)

        // Builds the agreement sentence from spans, each bracketed title clickable and opening
        // WebArticleActivity with a title and a data key naming which document to load.
        findViewById<TextView>(R.id.tv_check).run {
            text = _Span.newSpan("勾选此处即表示您同意示例企业")
                    .append("《妙玛特平台服务协议》").setTextColor(resources.getColor(R.color.theme))
                    .setOnClickListener(this) {
                        startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "妙玛特平台服务协议", "data" to "user_service_protocol")
                    }.append("《妙玛特店铺服务协议》").setTextColor(resources.getColor(R.color.theme))
                    .setOnClickListener(this) {
                        startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "妙玛特店铺服务协议", "data" to "dealer_service_protocol")
                    }.append("《隐私政策》").setTextColor(resources.getColor(R.color.theme))
                    .setOnClickListener(this) {
                        startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "隐私政策", "data" to "privacy_agreement")
                    }.append("《代收代付协议》").setTextColor(resources.getColor(R.color.theme))
                    .setOnClickListener(this) {
                        startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "代收代付协议", "data" to "dealer_business_protocol")
                    }.build()
        }
        // The suggestion list is a fresh copy of map made once here, so pairs saved later in this
        // activity's life do not appear until initView runs again.
        findViewById<AutoCompleteTextView>(R.id.edit_account).setAdapter(ArrayAdapter(this, R.layout.lib_list_item_1, map.map { _Item(it.key, it.value) }.toList()))
        findViewById<AutoCompleteTextView>(R.id.edit_account).setOnItemClickListener { parent, view, position, id ->
            val item: _Item<String, String> = parent.getItemAtPosition(position) as _Item<String, String>
            // Order matters: setting the account text fires onTextChanged, which resets
            // isAutoComplete, so the password is filled and the flag raised only afterwards;
            // otherwise the suggestion would clear its own password.
            _EditTexts._setText(findViewById<AutoCompleteTextView>(R.id.edit_account), item.a)
            findViewById<EditText>(R.id.edit_pwd).setText(item.b)
            isAutoComplete = true
        }

        findViewById<AutoCompleteTextView>(R.id.edit_account).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // editing an auto-completed account clears its filled-in password
                if (isAutoComplete) {
                    findViewById<EditText>(R.id.edit_pwd).setText("")
                }
                // The flag drops after any change, so only the first edit after a suggestion
                // clears the password; picking a suggestion and then typing two letters clears it
                // once.
                isAutoComplete = false
            }

        })

        // Counts 60,000 ms in steps of 1,000 ms; onFinish restores the label and re-enables the
        // button that codeData's handler disabled.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_code).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left by integer division, e.g. 42,700 ms remaining shows 42s.
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_show -> {
                // Toggles the eye icon; selected masks the password, unselected reveals it.
                findViewById<_ImageView>(R.id.iv_show).isSelected = !findViewById<_ImageView>(R.id.iv_show).isSelected
                if (findViewById<_ImageView>(R.id.iv_show).isSelected)
                    _EditTexts._hidePassword(findViewById<EditText>(R.id.edit_pwd))
                else
                    _EditTexts._showPassword(findViewById<EditText>(R.id.edit_pwd))
            }
            R.id.tv_login -> {
                // The statistics event is posted before validation, so taps that fail a check
                // below are counted too.
                YOStatService.post(Key.Login)
                // Selected here means the code tab is active, as set by the tv_loginCode branch
                // further down.
                if (findViewById<TextView>(R.id.tv_loginPwd).isSelected) {
                    val phone = findViewById<_CleanableEditText>(R.id.edit_phone).text.toString()
                    // Checks run in order phone present, phone format, code present, agreement
                    // ticked; the first failure shows a toast and returns without sending.
                    if (phone.isBlank()) {
                        showToast("请输入手机号")
                        return
                    }
                    if (!_Strings.isMobilePhone(phone)) {
                        showToast("请输入正确的手机号")
                        return
                    }
                    val code = findViewById<EditText>(R.id.edit_code).text.toString()
                    if (code.isBlank()) {
                        showToast("请输入验证码")
                        return
                    }

                    if (!findViewById<_ImageView>(R.id.iv_check).isSelected) {
                        showToast("需同意相关协议")
                        return
                    }

                    loginForCodeData._refreshData("applicationId" to "MMT_ANDRIOD",
                            "username" to phone, "code" to code)
                } else {
                    // This local account shadows the delegated property, so validation here leaves
                    // the stored account unchanged; only the completion handler updates it after
                    // success.
                    val account = findViewById<AutoCompleteTextView>(R.id.edit_account).text.toString()
                    if (account.isBlank()) {
                        showToast("请输入帐号")
                        return
                    }
                    val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                    if (pwd.isBlank()) {
                        showToast("请输入登录密码")
                        return
                    }

                    if (!findViewById<_ImageView>(R.id.iv_check).isSelected) {
                        showToast("需同意相关协议")
                        return
                    }

                    loginData._refreshData("applicationId" to "MMT_ANDRIOD",
                            "username" to account, "password" to pwd)
                }

            }
            R.id.tv_register -> {
                startActivity<RegisterCodeActivity>()
            }
            R.id.tv_reset -> {
                startActivity<ResetPwdActivity>("ASDA" to "1")
            }

            R.id.tv_code -> {
                // Same phone checks as the code-login path; the request marks its use as login.
                val phone = findViewById<_CleanableEditText>(R.id.edit_phone).text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "use" to "login")
            }
            R.id.iv_check -> {
                // The agreement state is only this icon's selected flag, which both login paths
                // read before sending.
                findViewById<_ImageView>(R.id.iv_check).isSelected = !findViewById<_ImageView>(R.id.iv_check).isSelected
            }
            R.id.tv_loginPwd -> {
                // Switching to the password tab clears the mode flag, gives the active tab larger
                // text and an underline, and shows the account layout instead of the code layout.
                findViewById<TextView>(R.id.tv_loginPwd).isSelected = false
                findViewById<TextView>(R.id.tv_loginPwd).textColorResource = R.color.font_black
                findViewById<TextView>(R.id.tv_loginPwd).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
                findViewById<TextView>(R.id.tv_loginPwd).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)

                findViewById<TextView>(R.id.tv_loginCode).textColorResource = R.color.font_gray
                findViewById<TextView>(R.id.tv_loginCode).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
                findViewById<TextView>(R.id.tv_loginCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

                findViewById<LinearLayout>(R.id.layout_account).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_code).visibility = View.GONE

            }
            R.id.tv_loginCode -> {
                // The flag is set on tv_loginPwd rather than tv_loginCode because that is the view
                // the login handlers test to decide the mode.
                findViewById<TextView>(R.id.tv_loginPwd).isSelected = true
                findViewById<TextView>(R.id.tv_loginPwd).textColorResource = R.color.font_gray
                findViewById<TextView>(R.id.tv_loginPwd).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
                findViewById<TextView>(R.id.tv_loginPwd).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

                findViewById<TextView>(R.id.tv_loginCode).textColorResource = R.color.font_black
                findViewById<TextView>(R.id.tv_loginCode).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
                findViewById<TextView>(R.id.tv_loginCode).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)


                findViewById<LinearLayout>(R.id.layout_account).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_code).visibility = View.VISIBLE
            }

            R.id.iv_yk -> {
                // Request code 22 is matched in onActivityResult.
                startActivityForResult<VisitorsLoginActivity>(22)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the visitor screen counts as signed in; any other result or
        // request code leaves the login screen open.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            startActivity<MainActivity>()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so the timer no longer writes to views of a destroyed activity.
        timer.cancel()
    }

}
