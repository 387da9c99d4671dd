/*
 * Shows an agreement in a WebView and lets the user sign it only after a countdown has run out and
 * the whole text has been shown. The flow starts when `loadData` fetches the task, and `initData`
 * stores it and renders the HTML. Page load starts the timer, while scroll events and a delayed
 * size check set the scroll flag; `changeBottomButtonText` enables the confirm button once both
 * gates hold. Confirming sends `signData`, whose result either shows a dialog or runs
 * `autoSubmit`. `autoSubmit` calls `checkData`, which may call `submitData`, and every path ends
 * in a dialog that sets RESULT_OK and finishes.
 */
package com.syrazo.nestle.ui.common

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.task.TaskImageSubmitActivity
import com.syrazo.nestle.ui.task.TaskSignUpActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Dates
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import kotlinx.android.synthetic.main.activity_aggrement_sign.*
import org.json.JSONArray
import org.json.JSONObject

class WebSign2Activity : BaseActivity(), View.OnClickListener {

    /**
     * Only sent from the `checkData` success branch, so it always follows a sign and a check.
     */
    lateinit var submitData: LoadData<Void>
    var timer: CountDownTimer? = null
    /**
     * Together with `isTimerOver`, this is one of the two gates that must both be true before the
     * confirm button is enabled.
     */
    private var isScrollBottom: Boolean = false
    var isTimerOver: Boolean = false
    /**
     * Stays null until `initData` runs, so request parameters built from it before then are null.
     */
    var data: TaskInfoEntity? = null
    private lateinit var loadData: LoadData<TaskInfoEntity>
    private lateinit var signData: LoadData<Void>
    private lateinit var checkData: LoadData<Boolean>
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aggrement_sign)
        // `!!` throws if the launching intent carries no "EXTRA-ID" string.
        id = intent?.getStringExtra("EXTRA-ID")!!

        initView()
        initRequest()
    }

    private fun initRequest() {
        checkData = LoadData(Api.DisplayCheckSubmit, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<Boolean>(this, false) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Boolean>) {
                // Only an exact `true` triggers the submit; false or null data falls back to the
                // sign-up dialog.
                if (result.data == true) {
                    submitData._refreshData(
                        "agreementContent" to data?.agreementContent,
                        "agreementId" to data?.agreementId,
                        "displayActivityId" to data?.id,
                        "displayActivityName" to data?.name
                    )
                } else {
                    showSubmit()
                }
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Boolean>?, code: Boolean, message: String?) {
                super.onLoadError(api, request, result, code, message)
                showSubmit()
            }
        })
        submitData = LoadData(Api.DisplaySubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this, false) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                if (data?.displayActivityFor == "SHOP_PAYMENT") {
                    showUploadSubmit()
                } else {
                    showAutoSubmit()
                }
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, code: Boolean, message: String?) {
                super.onLoadError(api, request, result, code, message)
                // A failed submit still shows the sign-up dialog, so the user is never left
                // without a way out.
                showSubmit()
            }
        })
        loadData = LoadData(Api.DisplayInfo, this)
        // `LoadingHelper` is bound to `layout_context`, and its success hands the entity to
        // `initData`, which also arms the read checks.
        loadData._setOnLoadingListener(object : LoadingHelper<TaskInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TaskInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("id" to id, "taskActivityType" to "TODO")

        signData = LoadData(Api.DisplaySign, this)
        signData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // For example, a non-"SHOP_PAYMENT" task with `hasMaterial` "NO", `thresholdType`
                // other than "NONE", `shopOrderBuyCount` 12 and `count` 10 gives 12 >= 10, so
                // `autoSubmit` runs; with 8 instead it shows the sign-up dialog. Any task with
                // materials always gets the dialog.
                when {
                    data?.displayActivityFor == "SHOP_PAYMENT" -> {
                        if (data?.hasMaterial == "NO") {
                            autoSubmit()
                        } else {
                            showSubmit()
                        }
                    }
                    data?.hasMaterial == "NO" -> {
                        when {
                            data?.thresholdType == "NONE" -> {
                                autoSubmit()
                            }
                            doubleValue(data?.shopOrderBuyCount) >= doubleValue(data?.count) -> {
                                autoSubmit()
                            }
                            else -> {
                                showSubmit()
                            }
                        }
                    }
                    else -> showSubmit()
                }
            }
        })
    }

    /**
     * Sends one `{goodsId, tradeType}` object per activity good. The array is empty when
     * `activityGoods` is null.
     */
    internal fun autoSubmit() {
        val goods = JSONArray()
        data?.activityGoods?.forEach {
            val obj = JSONObject()
            obj.put("goodsId", it.goodsId)
            obj.put("tradeType", it.tradeType)
            goods.put(obj)
        }
        checkData._refreshData(
            "count" to data?.count,
            "displayActivityId" to data?.id,
            "endTime" to data?.endTime,
            "shopId" to UserInfoManager.store?.id,
            "startTime" to data?.startTime,
            "goods" to goods
        )
    }

    /**
     * A single-button dialog that cannot be cancelled. Its button sets RESULT_OK and closes the
     * screen.
     */
    internal fun showAutoSubmit() {
        DialogUtils.showAlertDialog(
            this,
            R.drawable.ic_dialog_status_sign_ok,
            "您已成功签约", "签约时间：${_Dates.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")}\n请静待审核吧~",
            isCancelable = false,
            btnConfirmName = "我知道了"
        ) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Offers either closing the screen or going to `TaskSignUpActivity` with the task id. Both
     * buttons set RESULT_OK and finish.
     */
    internal fun showSubmit() {
        DialogUtils.showConfirmDialog(
            this,
            R.drawable.ic_dialog_status_sign_ok,
            "您已成功签约", "签约时间：${_Dates.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")}\n快去提交申请报名吧~",
            isCancelable = false,
            btnCancelName = "我知道了",
            cancelCallback = {
                setResult(Activity.RESULT_OK)
                finish()
            },
            btnConfirmName = "去报名",
            confirmCallback = {
                Intents.internalStartActivity(this, TaskSignUpActivity::class.java,
                    "EXTRA-ID" to data?.id
                )
                setResult(Activity.RESULT_OK)
                finish()
            }
        )
    }

    /**
     * Reached only after a successful submit for "SHOP_PAYMENT" tasks. Its confirm button opens
     * `TaskImageSubmitActivity` in place of the sign-up screen.
     */
    internal fun showUploadSubmit() {
        DialogUtils.showConfirmDialog(
            this,
            R.drawable.ic_dialog_status_sign_ok,
            "您已成功签约", "签约时间：${_Dates.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")}\n快去提交打卡吧~",
            isCancelable = false,
            btnCancelName = "我知道了",
            cancelCallback = {
                setResult(Activity.RESULT_OK)
                finish()
            },
            btnConfirmName = "去打卡",
            confirmCallback = {
                Intents.internalStartActivity(this, TaskImageSubmitActivity::class.java,
                    "EXTRA-ID" to data?.id
                )
                setResult(Activity.RESULT_OK)
                finish()
            }
        )
    }

    internal fun initData(data: TaskInfoEntity) {
        this.data = data
        val title = "<h2 style=\"text-align: center;\">${data.agreementTitle}</h2>"
        val context = data.agreementContent
        // The title and content are joined into one page. The viewport meta fixes the scale at 1.0
        // so the page fits the device width.
        webView.loadDataWithBaseURL(null,
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">$title" + context + "</body></html>",
            "text/html",
            "UTF-8", null)
        // content that fits without scrolling counts as read
        webView.postDelayed({
            // For example, a view height of 1800 with a content height of 900 at scale 2.0 gives
            // 1800 >= 1800, so short text counts as scrolled to the bottom without any scroll
            // event. The 3-second delay gives layout time to settle before measuring.
            if (webView.height >= (webView.contentHeight * webView.scale).toInt()) {
                isScrollBottom = true
                changeBottomButtonText()
            }
        }, 3000L)
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        tv_confirm.isEnabled = false
        // Runs for 15600 ms with 1-second ticks, so the hint counts down from 15 through integer
        // division. The timer is started by `onPageFinished`, not here.
        timer = object : CountDownTimer(15600, 1000) {
            override fun onFinish() {
                isTimerOver = true
                changeBottomButtonText()
            }

            override fun onTick(s: Long) {
                tv_hint.text = "请阅读完整协议（${s / 1000}s）"
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                timer?.start()
            }
        }
        webView.viewTreeObserver.addOnScrollChangedListener {
            val scrollY = webView.scrollY
            // Allows a 10-pixel tolerance. For example, content height 1000 at scale 2.0 gives
            // 2000; with a view height of 1500 and a scrollY of 495 the remainder is 5, which
            // counts as the bottom.
            if ((webView.contentHeight * webView.scale).toInt() - webView.height - scrollY <= 10) {
                isScrollBottom = true
                changeBottomButtonText()
            }
        }
    }

    /**
     * Does nothing before the timer ends. A bottom reached earlier only sets the flag and takes
     * effect when `onFinish` calls this method. After the timer, if the user has not reached the
     * bottom, it swaps in a prompt to keep scrolling.
     */
    fun changeBottomButtonText() {
        if (isTimerOver) {
            if (!isScrollBottom) {
                tv_hint.text = "请上滑看完本协议再同意"
            } else {
                tv_hint.visibility = View.GONE
                tv_confirm.isEnabled = true
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The confirm button is disabled until both gates pass, so a sign request here implies
            // the timer finished and the text was shown to its end.
            com.melvozo.business.R.id.tv_confirm -> {
                signData._refreshData(
                    "agreementContent" to data?.agreementContent,
                    "agreementTitle" to data?.agreementTitle,
                    "displayActivityId" to data?.id,
                    "displayActivityName" to data?.name
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks and `onFinish` from touching views after the activity is
        // destroyed.
        timer?.cancel()
    }
}
