/*
 * Shows an agreement for the user to sign, taken as an AgreementUpdateEntity from an intent extra.
 * The agreement page is requested by agreementId, and its response goes to an
 * AgreementArticleListener bound to the WebView. A countdown that starts when the page finishes
 * loading keeps the confirm button disabled for readTime seconds. Pressing confirm sends the
 * agreement id through the sign request prepared in initRequest.
 */
package com.syrazo.nestle.ui.common

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import kotlinx.android.synthetic.main.activity_aggrement_sign.*
import org.json.JSONArray

class WebSignActivity : BaseActivity() {

    private lateinit var data: AgreementUpdateEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aggrement_sign)
        // The cast is not null-checked, so a missing extra or one of another type throws here.
        data = intent?.getSerializableExtra("SFSAFAFS") as AgreementUpdateEntity
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The sign request is built during onCreate, before any click can reach onClick, which
        // reads this lateinit field.
        signData = LoadData<Void>(Api.SignAgreementUpdate, this).apply {
            _setOnLoadingListener(SignRequestListener(this@WebSignActivity))
        }

        LoadData<Any>(Api.ArticleInfo, this).apply {
            _setOnLoadingListener(AgreementArticleListener(this, this@WebSignActivity, webView))
        }._refreshData(
            "id" to data.agreementId
        )
    }

    private var timer: CountDownTimer? = null

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        if (data.readTime > 0) {
            // Confirm stays disabled until the required reading time has passed
            tv_confirm.isEnabled = false

            // The extra 600 ms makes the first tick show the full count. With readTime 5 the timer
            // runs 5600 ms, so the first tick shows 5600 / 1000 = 5 seconds.
            timer = object : CountDownTimer(data.readTime * 1_000L + 600, 1_000) {
                override fun onFinish() {
                    tv_confirm.isEnabled = true
                    tv_hint.visibility = View.GONE
                }

                override fun onTick(millisUntilFinished: Long) {
                    tv_hint.text = "请阅读完整协议（${millisUntilFinished / 1000}s）"
                }

            }
        } else {
            tv_confirm.isEnabled = true
            tv_hint.visibility = View.GONE
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The countdown starts only after the page has loaded. With readTime 0 the timer
                // is null and this does nothing.
                timer?.start()
            }
        }
    }

    private lateinit var signData: LoadData<Void>
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                signData._refreshData(
                    "agreementIds" to JSONArray().put(data.agreementId)
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further tick and finish callbacks from updating the views after
        // destruction.
        timer?.cancel()
    }

}
