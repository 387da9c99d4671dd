/*
 * Invite-code step that leads to RegisterStoreActivity. Typing in edit_code toggles tv_submit, and
 * submitting sends the code through submitData to Api.VerifyCode. On completion,
 * RegisterStoreActivity is opened for a result with the returned VerifyCodeEntity under "data".
 * For visitors, tv_pass is made visible and skips verification by passing an entity built from
 * null and empty strings instead.
 */
package com.belravex.store.ui.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.VerifyCodeEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

import org.jetbrains.anko.startActivityForResult

class RegisterCodeActivity : BaseActivity() {
    /**
     * Loader for Api.VerifyCode. It is created in initRequest, after initView, and only refreshed
     * from the tv_submit click.
     */
    private lateinit var submitData: LoadData<VerifyCodeEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_code)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.VerifyCode, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<VerifyCodeEntity>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<VerifyCodeEntity>) {
                        // The server's VerifyCodeEntity is passed on unchanged as the "data"
                        // extra.
                        startActivityForResult<RegisterStoreActivity>(4242, "data" to result.data)
                    }
                })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_pass).setOnClickListener(this)

        findViewById<EditText>(R.id.edit_code)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Submit is enabled whenever the field has any character. Whitespace-only
                    // input still enables it, which is why onClick checks for blank text again.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        findViewById<TextView>(R.id.tv_submit)
                                .isEnabled = !findViewById<EditText>(R.id.edit_code).text.isNullOrEmpty()
                    }

                })
        // Only visitors get the skip button made visible. For everyone else, tv_pass keeps the
        // visibility the layout gives it.
        if (UserInfoManager.isVisitor()) {
            findViewById<_TextView>(R.id.tv_pass).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_submit -> run {
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                // For example, "   " leaves the button enabled but is rejected here with a toast
                // instead of being sent.
                if (code.isNullOrBlank()) {
                    showToast("请输入邀请码")
                    return@run
                }
                submitData._refreshData(
                        "inviteCode" to code
                )
            }
            com.melvozo.business.R.id.tv_pass -> run {
                // Skipping opens the same screen with the same request code, but passes a
                // VerifyCodeEntity built from null and empty strings rather than a server
                // response.
                startActivityForResult<RegisterStoreActivity>(4242, "data" to VerifyCodeEntity(null, "", "", "", ""))
            }
        }
    }
}
