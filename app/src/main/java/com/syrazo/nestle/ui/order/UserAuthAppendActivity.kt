/*
 * Collects a real name and an ID card number, refuses to send either when empty, and submits both
 * through a LoadData request for Api.UserAuthAppend. When the request completes, the screen
 * returns RESULT_OK to its caller and closes. onCreate runs initView and then initRequest, so
 * submitData is assigned before the user can tap confirm.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * 实名认证
 */
class UserAuthAppendActivity : BaseActivity(), View.OnClickListener {
    /**
     * Only completion matters, because the Void payload is never read.
     */
    private lateinit var submitData: LoadData<Void>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_auth_append)
        initView()
        initRequest()
    }


    private fun initRequest() {
        submitData = LoadData<Void>(
            Api.UserAuthAppend,
            this
        )
        // __onComplete sets RESULT_OK before finish so the launching screen receives the result.
        submitData._setOnLoadingListener(object :
            SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<Void>
            ) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }


    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The fields are checked in order, name first. The first empty one shows its toast
                // and returns, so no request is sent. A value made only of spaces is not empty and
                // passes.
                val name = this.findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isEmpty()) {
                    this.showToast("请输入姓名")
                    return
                }
                val idCardNumber = this.findViewById<EditText>(R.id.edit_idCardNumber).text.toString()
                if (idCardNumber.isEmpty()) {
                    this.showToast("请输入身份证号码")
                    return
                }
                // The two inputs are sent as request parameters keyed realName and idCardNumber.
                submitData._refreshData(
                    "realName" to name,
                    "idCardNumber" to idCardNumber
                )
            }
        }
    }


}
