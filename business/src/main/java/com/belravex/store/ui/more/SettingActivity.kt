/*
 * Settings screen that shows the signed-in account and its bound phone, and sends each row's click
 * to the matching action. Account data is read from UserInfoManager.vStore. It is read again in
 * onActivityResult after the phone-binding screens, which are started with request code 22, return
 * OK. Two loaders are built once in onCreate. The update check compares the server's version with
 * the literal "2.0.12" and shows an update dialog only when the server's version is higher. Logout
 * asks for confirmation first, sends exitData, and calls UserInfoManager.exit when the request
 * completes.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.UpdateEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.user.BindPhoneActivity
import com.belravex.store.ui.user.ResetPwdActivity
import com.belravex.store.ui.user.UpdateBindPhoneActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.AppUpdateManager
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/*app设置页面*/
class SettingActivity : BaseActivity() {
    /**
     * Sent only when the update row is clicked, through _requestCache rather than _refreshData.
     */
    private lateinit var updateData: LoadData<UpdateEntity>
    private lateinit var exitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initView()
        initRequest()
    }

    private fun initRequest() {
        updateData = LoadData(Api.AppUpdate,this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<UpdateEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UpdateEntity>) {
                // A null payload means the server reports no newer version, so only the toast is
                // shown.
                if(result.data == null){
                    showToast("已是最新版本")
                }else{
                    result.data?.also {
                        // The URL must be non-blank and start with "http", so both http and https
                        // links pass. Otherwise nothing is shown, not even a toast.
                        if (!it.url.isNullOrBlank() && it.url.startsWith("http")) {
                            // Both names go through the same versionNameToInt conversion, so the
                            // comparison is made on the converted integers, not on the raw
                            // strings.
                            val version = AppUpdateManager.versionNameToInt(it.version)
                            val current = AppUpdateManager.versionNameToInt("2.0.12")
                            if(version > current){
                                // The last argument is the negation of isForceUpdate: it is true
                                // for an optional update and false for a forced one.
                                AppUpdateManager.showSimpleUpdateDialog(this@SettingActivity,it.url, it.description,!it.isForceUpdate)
                            }else{
                                showToast("已是最新版本")
                            }
                        }
                    }
                }
            }
        })
        // UserInfoManager.exit runs only from this completion callback, so it waits for the logout
        // request to finish.
        exitData = LoadData(Api.Test,this)
        exitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                UserInfoManager.exit(this@SettingActivity)
            }
        })
    }

    private fun initView() {
        // If vStore is null, none of these labels are set, and they keep whatever the layout gives
        // them.
        UserInfoManager.vStore?.also {
            tv_account.text = it.account
            // With a blank phone, tv_phone is left unchanged and the bind label prompts the user
            // to bind a phone.
            if(it.phone.isNullOrBlank()){
                tv_bind.text = "去绑定"
            }else{
                tv_phone.text = it.phone
                tv_bind.text = "修改手机号"
            }
        }
        // This is the same literal used as the current version in the update check, so the two
        // must change together.
        tv_version.text = "2.0.12"
        layout_phone.setOnClickListener(this)
        tv_modifyPwd.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        tv_about.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_private.setOnClickListener(this)
        tv_clear.setOnClickListener(this)
        tv_update.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.layout_phone -> {
                // The same blank-phone test as initView decides between the bind and change
                // screens. Both use request code 22, so either result reaches onActivityResult.
                if(UserInfoManager.vStore?.phone.isNullOrBlank()){
                    startActivityForResult<BindPhoneActivity>(22)
                } else {
                    startActivityForResult<UpdateBindPhoneActivity>(22)
                }
            }
            R.id.tv_modifyPwd -> {
                // Passes "ASDA" with the value "2" to the password screen.
                startActivity<ResetPwdActivity>("ASDA" to "2")
            }
            R.id.tv_feedback -> {
                startActivity<FeedbackActivity>()
            }
            R.id.tv_about -> {
                // The three article rows differ only in the title and the "data" key handed to
                // WebArticleActivity.
                startActivity<WebArticleActivity>(
                        Intent.EXTRA_TITLE to "关于示例商城",
                        "data" to "about_MMT"
                )
            }
            R.id.tv_service -> {
                startActivity<WebArticleActivity>(
                        Intent.EXTRA_TITLE to "服务协议",
                        "data" to "dealer_service_protocol"
                )
            }
            R.id.tv_private -> {
                startActivity<WebArticleActivity>(
                        Intent.EXTRA_TITLE to "隐私协议",
                        "data" to "privacy_agreement"
                )
            }
            R.id.tv_clear -> {
                showToast("已清理")
            }
            R.id.tv_update -> {
                // The request carries the platform and the sales channel from Constant.
                updateData._requestCache(
                        "os" to "ANDROID",
                        "saleChannelCode" to Constant.channel
                )
            }
            R.id.tv_logout -> {
                YOStatService.post(Key.EndApp)
                DialogUtils.showConfirmDialog(this, "确认退出登录么?"){
                    // The logout request is sent only after the user confirms.
                    exitData._refreshData()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any child screen that returns OK triggers this refresh.
        // It repeats initView's label logic on a fresh read of vStore.
        if(resultCode == Activity.RESULT_OK){
            UserInfoManager.vStore?.also {
                tv_account.text = it.account
                if(it.phone.isNullOrBlank()){
                    tv_bind.text = "去绑定"
                }else{
                    tv_phone.text = it.phone
                    tv_bind.text = "修改手机号"
                }
            }
        }
    }
}
