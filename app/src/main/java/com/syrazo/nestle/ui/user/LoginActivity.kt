/*
 * Handles the login screen: it takes an account and password, checks that the agreement box is
 * ticked, and sends the login request. The server reply is run through up to three account checks
 * before the account is saved or cleared and the next screen opens. The agreement checkbox
 * `iv_check` and the save toggle `tv_save` are plain view selection states. The click handlers,
 * dialogs and `saveAccountAndLogin` read and change these states. `initView` must run after
 * `isAdd` is read from the intent, and it must run before `initRequest`, whose agreement reply
 * replaces the protocol text that `initView` set.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.db.AccountTable
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.entity.AgreementListEntity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.get_app
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.main.temp.TempMainActivity
import com.syrazo.nestle.ui.store.BindPhoneStep2Activity
import com.syrazo.nestle.widget.dialog.AccountSafeVerifyDialog
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.setOnSingleClickListener
import com.zhusx.kotlin.start

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONArray

class LoginActivity : BaseActivity(){

    /**
     * True when the intent carries the boolean extra under this key. In that mode the saved
     * account and password are not pre-filled, and the account switcher is not opened.
     */
    private var isAdd = false
    /**
     * Login request holder, created in `initRequest`. It is sent each time `gotoLogin` runs, and
     * its listener decides what follows a successful reply.
     */
    private lateinit var loginData: LoadData<LoginEntity>
    /**
     * Protocol list request, sent once from `initRequest`. Its reply rebuilds the clickable
     * agreement text.
     */
    private lateinit var agreementData: LoadData<List<AgreementListEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val data = intent
        // A null intent or a missing extra both fall back to false.
        isAdd = data?.getBooleanExtra("SFSAFAFS", false) ?: false
        initFullScreen()
        initView()
        initRequest()
        // The account lookup runs only on a normal entry and when `Constant.hasAgreeUpdate` is
        // false. Any saved account then opens the switcher with request code 99, sliding in from
        // the bottom.
        if (!isAdd && !Constant.hasAgreeUpdate){
            //不是添加账号过来
            DBManager.getAccounts {
                if (it.isNotEmpty()){
                    Intents.internalStartActivityForResult(this, AccountSwitchActivity::class.java, 99, "ASDA" to true)
                    overridePendingTransition(R.anim.lib_translate_bottom_in, R.anim.lib_translate_bottom_out)
                }
            }
        }
    }

    private fun initRequest(){
        // The callback runs only when the reply arrives. Until then, the fixed text built in
        // `initView` stays on screen.
        agreementData = LoadData(Api.ProtocolList, this)
        agreementData._setOnLoadingListener(object : SimpleRequestListener<List<AgreementListEntity>>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<AgreementListEntity>>) {
                tv_protocol.text = _Span.newSpan("勾选此处即表示您同意")
                    .setOnClickListener(tv_protocol){
                        iv_check.isSelected = !iv_check.isSelected
                    }.run {
                        //只在第一个协议后面加“和”
                        var first = true
                        // Only entries with id "1" or "2" become clickable titles, in the order
                        // the server returns them. For the replies [1, 2], the text reads
                        // "…《title1》和《title2》", because "和" follows the first matching title only.
                        result.data.forEach { entity ->
                            if (entity.id == "1" || entity.id == "2"){
                                append("《" + entity.title + "》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(tv_protocol){
                                    this@LoginActivity.start<WebActivity>("ASDA" to "article","android.intent.extra.TITLE" to entity.title, "EXTRA-ID" to entity.id)
                                }
                                if (first) {
                                    append("和")
                                    first = false
                                }
                            }
                        }

                        build()
                    }
            }
        })
        // Asks for exactly the two agreement ids that the filter above accepts.
        agreementData._refreshData("ids" to JSONArray().put("1").put("2"))


        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                // The fields are read again when the reply arrives, not when the button was
                // pressed. So edits made while the request was in flight are the values used
                // below.
                val userName = edit_account.text.toString()
                val password = edit_pwd.text.toString()
                // The checks run in order, and each of the first two returns before any save or
                // navigation happens. A null `checkAccountVO` or a null flag skips all three,
                // because `== false`, `== "0"` and `== true` are false for null.
                if (result.data.checkAccountVO?.userNameIsMobile == false){
                    //账号未改为手机号
                    DialogUtils.showModifyAccountDialog(this@LoginActivity, userName){
                        //设置tempToken
                        UserInfoManager.tempToken = result.data.token
                        // The temporary token exists only for the bind-phone flow and is cleared
                        // whatever result code comes back. Both fields are emptied only when the
                        // binding succeeds.
                        this@LoginActivity._startActivityForResult(Intent(this@LoginActivity, BindPhoneStep2Activity::class.java).putExtra("SFSAFAFS", userName)){ _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK){
                                edit_account.setText("")
                                edit_pwd.setText("")
                            }
                            UserInfoManager.tempToken = null
                        }
                    }
                    return
                }
                if (result.data.checkAccountVO?.defaultPwdChanged == "0"){

                    DialogUtils.showAlertDialog(
                        this@LoginActivity,
                        title = "密码安全升级通知",
                        message = "尊敬的用户：\n为加强账户安全保护，系统检测到您当前使用的密码不符合最新安全要求：\n您的密码存在安全风险（密码安全系数低）\n请按照以下要求重置密码：\n1、长度6-10位字符\n2、包含大小写字母+数字",
                        btnCancelName = "暂不处理",
                        messageGravity = Gravity.LEFT,
                        btnConfirmName = "立即重置") {
                        // The user name is passed to the password reset screen, and the password
                        // field is cleared only when the reset returns RESULT_OK.
                        this@LoginActivity._startActivityForResult(Intent(this@LoginActivity, FindPwdActivity::class.java).putExtra("SFSAFAFS", userName)){ _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK){
                                edit_pwd.setText("")
                            }
                        }
                    }
                    return
                }
                if (result.data.checkAccountVO?.expired3MonthsFromLastLogin == true) {
                    //超过3个月未登录  需进行第二步验证
                    AccountSafeVerifyDialog(this@LoginActivity, userName, password).apply {
                        // The dialog's callback value is cast to `LoginEntity` and saved in place
                        // of the first login reply. A value of any other type throws here.
                        _setOnCallBackListener{i, any ->
                            saveAccountAndLogin(userName, password, any as LoginEntity)
                        }
                    }.show()
                }else{
                    //3个月内登录过无需验证
                    saveAccountAndLogin(userName, password, result.data)
                }
            }
        })

        // The version check is skipped when `Constant.hasCheckVersion` is already set. Otherwise
        // the update dialog is given whatever the reply contains.
        if (!Constant.hasCheckVersion){
            LoadData<VersionEntity>(Api.CheckVersion, this).apply {
                _setOnLoadingListener(object : SimpleRequestListener<VersionEntity>(){
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                        DialogUtils.showAppUpdate(this@LoginActivity, result.data)
                    }
                })
                _refreshData()
            }
        }
    }

    /**
     * Stores the user, then either remembers the credentials or forgets them, based on `tv_save`,
     * and then picks the next screen. The account row is created with 0 as its first field, and
     * the password is kept both in `UserInfoManager` and in the database.
     */
    fun saveAccountAndLogin(userName: String, password: String, data: LoginEntity){

        UserInfoManager.userName = userName
        UserInfoManager.setUser(data)
        if (tv_save.isSelected){
            //保存账号
            UserInfoManager.password = password
            DBManager.addAccount(
                AccountTable(
                    0,
                    userName,
                    password,
                    data.roleCode,
                    data.realName
                )
            )
        }else{
            //删除保存的账号
            UserInfoManager.password = ""
            DBManager.removeAccount(userName)
        }
        // 主营账号 审核通过 直接跳转到首页
        // 非主营账号 直接跳转到首页
        if (UserInfoManager.isStoreMainAccount){
            // A null status is mapped to "" and so falls into the `else` branch. "0" only shows a
            // toast and stays on this screen. "1" opens the main screen and finishes this one. Any
            // other status opens registration without finishing, so the user can come back here.
            when (data.status ?: ""){
                "0" -> {
                    showToast("账户已禁用，请联系管理员")
                }
                "1" -> {
                    start<MainActivity>()
                    finish()
                }
                else -> {
                    start<RegisterActivity>()
                }
            }
        }else{
            start<MainActivity>()
            finish()
        }
    }

    /**
     * Sets up the clicks, the fixed two-agreement text, the pre-filled credentials and, when
     * privacy consent has not been given, the non-cancellable-flag privacy dialog.
     */
    private fun initView(){
        tv_login.setOnSingleClickListener(this)
        tv_visitor.setOnSingleClickListener(this)
        iv_check.setOnSingleClickListener(this)
        tv_register.setOnSingleClickListener(this)
        tv_findPwd.setOnSingleClickListener(this)
        tv_save.setOnSingleClickListener(this)
        tv_service.setOnSingleClickListener(this)
        // Tapping the plain lead-in text toggles the checkbox, and each title opens its article
        // with ids "1" and "2". The same rule is used by the reply in `initRequest`.
        tv_protocol.text = _Span.newSpan("勾选此处即表示您同意")
            .setOnClickListener(tv_protocol){
                iv_check.isSelected = !iv_check.isSelected
            }.append("《平台服务协议》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(tv_protocol){
                this@LoginActivity.start<WebActivity>("ASDA" to "article","android.intent.extra.TITLE" to "平台服务协议", "EXTRA-ID" to "1")
            }.append("和").append("《个人信息保护政策》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(tv_protocol){
                this@LoginActivity.start<WebActivity>("ASDA" to "article","android.intent.extra.TITLE" to "个人信息保护政策", "EXTRA-ID" to "2")
            }.build()

        Utils.checkSubmit(tv_login, edit_account, edit_pwd)

        MultiManager.initLoginAccountAndPwd(this, edit_account, edit_pwd)

        // On a normal entry, the stored name and password are restored. A password cleared by an
        // earlier unsaved login comes back as an empty string.
        if (!isAdd){
            edit_account.setText(UserInfoManager.userName)
            edit_pwd.setText(UserInfoManager.password)
        }
        Utils.checkEditCleanEye(edit_pwd, null, iv_show)

        if (!Constant.isAgreePrivate){
            PrivateProtocolDialog(this, false).show()
        }
    }

    /**
     * Every action except the two toggles needs `iv_check` to be selected. If it is not, the
     * confirm dialog selects it and then carries on with the same action.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_check -> iv_check.isSelected = !iv_check.isSelected
            R.id.tv_save -> tv_save.isSelected = !tv_save.isSelected
            R.id.tv_visitor -> {
                if (iv_check.isSelected) {
                    start<TempMainActivity>()
                } else {
                    DialogUtils.showConfirmPrivateDialog(this) {
                        iv_check.isSelected = true
                        start<TempMainActivity>()
                    }
                }
            }
            R.id.tv_login -> {
                val userName = edit_account.text.toString()
                // `isBlank` rejects both empty and whitespace-only input, and the account is
                // checked before the password.
                if (userName.isBlank()){
                    showToast("请输入账号或手机号")
                    return
                }
                val pwd = edit_pwd.text.toString()
                if (pwd.isBlank()){
                    showToast("请输入密码")
                    return
                }
                // When saving is off, the save prompt runs first. Its boolean only decides whether
                // `tv_save` gets selected, and login goes ahead either way.
                if (iv_check.isSelected) {
                    if (tv_save.isSelected) {
                        gotoLogin(userName, pwd)
                    } else {
                        DialogUtils.showSavePwdDialog(this) {
                            if (it) tv_save.isSelected = true
                            gotoLogin(userName, pwd)
                        }
                    }
                } else {
                    DialogUtils.showConfirmPrivateDialog(this) {
                        iv_check.isSelected = true
                        if (tv_save.isSelected) {
                            gotoLogin(userName, pwd)
                        } else {
                            DialogUtils.showSavePwdDialog(this) {
                                if (it) tv_save.isSelected = true
                                gotoLogin(userName, pwd)
                            }
                        }
                    }
                }
            }
            R.id.tv_register -> {
                if (iv_check.isSelected) {
                    gotoRegisterPwdActivity()
                } else {
                    DialogUtils.showConfirmPrivateDialog(this) {
                        iv_check.isSelected = true
                        gotoRegisterPwdActivity()
                    }
                }
            }
            R.id.tv_findPwd -> {
                if (iv_check.isSelected) {
                    start<FindPwdActivity>()
                } else {
                    DialogUtils.showConfirmPrivateDialog(this) {
                        iv_check.isSelected = true
                        start<FindPwdActivity>()
                    }
                }
            }
            R.id.tv_service -> {
                if (iv_check.isSelected) {
                    start<KefuActivity>("SOURCE" to "登录页")
                } else {
                    DialogUtils.showConfirmPrivateDialog(this) {
                        iv_check.isSelected = true
                        start<KefuActivity>("SOURCE" to "登录页")
                    }
                }
            }
        }
    }

    /**
     * The first login marks privacy consent and calls the app's `initAgreePrivate` once. It does
     * this before sending the credentials and both agreement ids.
     */
    fun gotoLogin(account: String, pwd: String) {
        if (!Constant.isAgreePrivate) {
            Constant.isAgreePrivate = true
            get_app(this).initAgreePrivate()
        }
        loginData._refreshData("userName" to account, "password" to pwd, "agreementIds" to JSONArray().put("1").put("2"))
    }

    /**
     * Records privacy consent the same way as `gotoLogin`, then opens registration with request
     * code 33.
     */
    private fun gotoRegisterPwdActivity() {
        if (!Constant.isAgreePrivate) {
            Constant.isAgreePrivate = true
            get_app(this).initAgreePrivate()
        }
        Intents.internalStartActivityForResult(this, RegisterPwdActivity::class.java, 33)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Passes the touch to the helper that hides the soft keyboard, then dispatches the event as
     * usual, so touches still reach the views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        _Activitys.__dispatchTouchEventHideSoftInput(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
