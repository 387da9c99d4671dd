/*
 * Asks for a phone number at the bottom of the screen and, on confirm, sends it with the
 * Api.OutboundUser request. A returned user closes the dialog and opens ScanOutboundDetailActivity
 * with that user's details. The constructor inflates the layout before wiring the views and the
 * request, and onClick is the only place the request is started. A load error is written into
 * tv_hint, and any edit to the phone field clears it again.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.store.ScanOutboundDetailActivity
import com.syrazo.nestle.widget.TTFEditText
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.toast

class ScanVerifyPhoneDialog(val curActivity:Activity) : BaseDialog(curActivity),View.OnClickListener{

    init {
        // The layout must be set before initView, since every findViewById call there looks up
        // views in it.
        setContentView(R.layout.dialog_scan_phone)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }

    private lateinit var checkData:LoadData<OutboundUserEntity>
    private fun initRequest() {
        checkData = LoadData(Api.OutboundUser,curActivity)
        checkData._setOnLoadingListener(object :SimpleProgressRequestListener<OutboundUserEntity>(curActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
                // On completion the dialog is dismissed even when no user data came back, while on
                // error it stays open so the message in tv_hint can be read.
                this@ScanVerifyPhoneDialog.dismiss()
                val user = result.data
                if (user!=null)
                    // The user fields are copied into a MemberInfo that is passed as an extra to
                    // the detail screen.
                    Intents.internalStartActivity(curActivity, ScanOutboundDetailActivity::class.java, arrayOf("SFSAFAFS" to MemberInfo(user.id,user.memberImage,user.nickName,user.phone,user.shopId,user.shopName)))
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<OutboundUserEntity>?, flag: Boolean, message: String?) {
                super.onLoadError(api, request, result, flag, message)
                findViewById<TextView>(R.id.tv_hint).text = message
            }
        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TTFEditText>(R.id.edit_phone).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears a stale error from an earlier failed lookup as soon as the number is
                // edited; the emptiness check skips the write when there is nothing to clear.
                if (findViewById<TextView>(R.id.tv_hint).text.isNotEmpty())
                    findViewById<TextView>(R.id.tv_hint).text = ""
            }

        })
        Utils.checkSubmit(findViewById(R.id.tv_confirm),findViewById(R.id.edit_phone))

        Utils.phoneNumFormat(findViewById(R.id.edit_phone))
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close,R.id.tv_cancel->{
                dismiss()
            }
            R.id.tv_confirm->{
                // Spaces are removed before sending, so a field showing "138 0000 0000" is sent as
                // "13800000000".
                val phone = findViewById<TTFEditText>(R.id.edit_phone).text.toString().replace(" ","")
                // A blank field shows a toast and returns without starting a request.
                if(phone.isEmpty()){
                    curActivity.toast("请输入手机号")
                    return
                }
                checkData._refreshData("phone" to phone)
            }
        }
    }

}
