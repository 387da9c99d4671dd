/*
 * Shows a consent screen that the user must accept before a signing request is sent. The user
 * ticks the iv_select image, or taps the protocol line, to toggle consent. Confirm then fires the
 * DigitalSignVideo request. On success, the listener clears Constant.firstCreateAi, returns
 * RESULT_OK and closes the screen. The agreement id comes from the launching intent and is passed
 * to WebActivity when the bold link inside the protocol text is tapped.
 */
package com.syrazo.nestle.ui.ai

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents

class AiFirstAuthorizeActivity : BaseActivity(), View.OnClickListener {

    private lateinit var agreementId: String
    private lateinit var signData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_author)
        // Falls back to "14" when the intent is null or carries no EXTRA-ID string.
        agreementId = intent?.getStringExtra("EXTRA-ID") ?: "14"
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The request is only prepared here. It is sent only from the confirm branch of onClick.
        signData = LoadData(Api.DigitalSignVideo, this)
        signData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // The flag is cleared and the result set before finish, so the caller sees
                // RESULT_OK together with the updated flag.
                Constant.firstCreateAi = false
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reject).setOnClickListener(this)
        // Builds three segments: plain lead-in text, then a bold, black, clickable agreement
        // title, then a plain trailing note.
        val span = _Span.newSpan("上述为个人敏感信息，您知悉并同意")
            .append("《个人信息授权协议》").setTextColor(resources.getColor(R.color.font_black)).setStyle(Typeface.BOLD)
            .setOnClickListener(findViewById<TextView>(R.id.tv_protocol)) {
                Intents.internalStartActivity(
                    this@AiFirstAuthorizeActivity,
                    WebActivity::class.java,
                    arrayOf(
                        "ASDA" to "article",
                        Intent.EXTRA_TITLE to "个人信息授权协议",
                        "EXTRA-ID" to agreementId
                    )
                )
            }.append("，如拒绝，将无法使用本功能。").build()
        findViewById<TextView>(R.id.tv_protocol).text = span
    }

    override fun onClick(v: View) {
        val selectView = findViewById<ImageView>(R.id.iv_select)
        when (v.id) {
            // Both the image and the whole protocol text view flip the same selected state, so
            // either one toggles consent.
            com.melvozo.business.R.id.iv_select, com.melvozo.business.R.id.tv_protocol -> {
                selectView.isSelected = !selectView.isSelected
            }
            com.melvozo.business.R.id.tv_confirm -> {
                // The image's selected state is the only record of consent. If it is unticked, a
                // toast is shown and no request is sent.
                if (selectView.isSelected) {
                    signData._refreshData()
                } else {
                    showToast("需勾选并同意《个人信息授权协议》")
                }
            }
            // Finishes without setResult, so the caller gets Android's default RESULT_CANCELED.
            com.melvozo.business.R.id.tv_reject -> {
                finish()
            }
        }
    }

}
