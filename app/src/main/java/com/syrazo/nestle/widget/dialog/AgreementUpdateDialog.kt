/*
 * Shows a non-cancelable dialog announcing an updated agreement, with the changed content rendered
 * as HTML in a WebView. init fills the views from the AgreementUpdateEntity and then builds the
 * sign request, so signData exists before any click. Opening the agreement launches
 * WebSignActivity and closes the dialog on RESULT_OK. Confirm sends the agreement id and closes
 * the dialog when the request completes. Cancel only closes the dialog on MainActivity; elsewhere
 * it clears the stored user and store and dismisses every dialog through the DialogManager.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.manager.DialogManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.common.WebSignActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys

import java.io.Serializable

import org.json.JSONArray

class AgreementUpdateDialog(val curActivity: BaseActivity, val data: AgreementUpdateEntity, val manager: DialogManager) : BaseDialog(curActivity), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_agreement_update)
        _setBackgroundColor(Color.TRANSPARENT)
        // Back presses cannot close the dialog, so only its buttons lead out of it.
        setCancelable(false)
        initView()
        initRequest()

    }

    private lateinit var signData: LoadData<Void>

    private fun initRequest() {
        signData = LoadData(Api.SignAgreementUpdate, curActivity)
        signData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
            // The dialog closes in the completion callback of the sign request, not at the moment
            // the button is tapped.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                dismiss()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_go).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        findViewById<WebView>(R.id.webView).settings.defaultFontSize = 12
        // Titles of 13 or more characters get no line break before the suffix. Shorter titles put
        // the suffix on its own line, so a 6-character title shows as two lines.
        if (data.title.length >= 13) {
            findViewById<TextView>(R.id.tv_title).text = "《${data.title}》更新提醒"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "《${data.title}》\n更新提醒"
        }
        findViewById<TextView>(R.id.tv_go).text = "《${data.title}》"
        if (curActivity is MainActivity) {
            findViewById<TextView>(R.id.tv_cancel).text = "稍后确认"
        } else {
            findViewById<TextView>(R.id.tv_cancel).text = "退出登录"
        }
        val content = data.contentChanged
        // Both the base URL and the history URL are null. The content is wrapped in a minimal page
        // with grey text, a 1.5 line height and a zero body margin.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null,
                "<html><head><style>body{ color: #666666; }p{ line-height: 1.5; }</style></head><body style=\"margin:0;padding:0\">" + content + "</body></html>",
                "text/html",
                "UTF-8",
                null)


    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_go -> {
                // readTime is reset to 0 before the entity is passed as a Serializable extra.
                data.readTime = 0
                val intent = Intent(curActivity, WebSignActivity::class.java)
                intent.putExtra("SFSAFAFS", data as Serializable)
                // The lambda's data parameter shadows the data field. Only resultCode is checked,
                // so a result other than OK leaves the dialog open.
                _Activitys.startActivityForResult(curActivity, intent) { requestCode, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        dismiss()
                    }
                }
            }
            com.melvozo.business.R.id.tv_cancel -> {
                if (curActivity is MainActivity) {
                    dismiss()
                } else {
                    // Outside MainActivity, cancel clears the stored user and store and then
                    // dismisses all dialogs through manager, not just this one.
                    UserInfoManager.user = null
                    UserInfoManager.store = null
                    manager.dismissAll()
                }
            }
            com.melvozo.business.R.id.tv_confirm -> {
                // The single id is sent inside a JSON array under agreementIds. Dismissal waits
                // for the completion callback in initRequest.
                signData._refreshData("agreementIds" to JSONArray().put(data.agreementId))
            }
        }
    }


}
