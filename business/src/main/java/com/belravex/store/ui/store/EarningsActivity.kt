/*
 * Shows a store's earnings figures, opens related earnings screens and runs a withdrawal flow.
 * onCreate sets the click listeners, then builds three LoadData requests: store info, withdrawal
 * and earnings info. Only the earnings request fires at start. Its result is cached in data, which
 * the withdraw button reads to check for a bank card and to fill the confirmation dialog. A
 * successful withdrawal reloads earnings. An OK result from a launched screen reloads earnings and
 * refreshes store info into UserInfoManager.vStore, which the remit-type check reads.
 */
package com.belravex.store.ui.store

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.order.EarningsEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_earnings.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EarningsActivity : BaseActivity() {

    /**
     * Fired only from onActivityResult; each result replaces UserInfoManager.vStore.
     */
    private lateinit var storeData: LoadData<StoreInfoEntity>
    private lateinit var loadData: LoadData<EarningsEntity>
    /**
     * The withdrawal response body is unused; success only shows a dialog and reloads earnings.
     */
    private lateinit var withdrawData: LoadData<Void>
    /**
     * Stays null until the first earnings load completes.
     */
    private var data: EarningsEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings)
        // Listeners are attached before any request is built, so taps work while the first load is
        // still running.
        initView()
        initRequest()
    }

    private fun initRequest() {
        storeData = LoadData(Api.StoreInfo, this)
        storeData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                UserInfoManager.vStore = result.data
            }
        })
        withdrawData = LoadData(Api.EarningWithdraw, this)
        withdrawData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                DialogUtils.showWithdrawSuccess(this@EarningsActivity)
                // The listener can read loadData because the callback runs only after a submitted
                // withdrawal, by which time initRequest has assigned it.
                loadData._reLoadData(true)
            }
        })

        loadData = LoadData(Api.EarningInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<EarningsEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<EarningsEntity>) {
                initData(result.data)
            }
        })
        // Store info is not requested here, so the remit check uses whatever vStore already holds
        // until an account screen returns OK.
        loadData._refreshData()
    }

    private fun initView() {
        tv_request.setOnClickListener(this)
        tv_account.setOnClickListener(this)
        tv_detail.setOnClickListener(this)
        tv_history.setOnClickListener(this)
        layout_to.setOnClickListener(this)
        tv_process.setOnClickListener(this)
    }

    private fun initData(data: EarningsEntity) {
        this.data = data
        // The three amounts are shown exactly as the entity's strings, without formatting.
        tv_earnings.text = data.balanceUsable
        tv_prepareEarnings.text = data.earningUnrecorded
        tv_totalEarnings.text = data.earningRecorded
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        // Each branch routes a tap by view id, for the views registered in initView.
        when (v.id) {
            R.id.tv_account -> {
                // Every account-screen launch uses request code 22, but onActivityResult does not
                // check the code.
                startActivityForResult<EarningsAccountActivity>(22)
            }
            R.id.tv_detail -> {
                startActivity<EarningsDetailActivity>()
            }
            R.id.tv_history -> {
                startActivity<EarningsHistoryActivity>()
            }
            R.id.tv_process -> {
                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "提现流程", "data" to "withdrawal_process")
            }
            R.id.layout_to -> {
                startActivity<EarningsToActivity>()
            }
            R.id.tv_request -> {
                // isNullOrBlank also returns true when data is null, so a tap before the first
                // load finishes sends the user to the account screen.
                if (data?.bankCardNumber.isNullOrBlank()) {
                    showToast("请完善账户信息")
                    startActivityForResult<EarningsAccountActivity>(22)
                    return
                }
                // Remit type "1" needs a net-signed account before withdrawing
                if (UserInfoManager.vStore?.shopVO?.bank?.remitType == "1"
                    && UserInfoManager.vStore?.shopVO?.bank?.isNetSign != 1) {
                    DialogUtils.showConfirmDialog(this,
                        "您的账户未通过验证， " +
                                "请重新维护账户信息！",
                        "原因可能是您的账户名称、手机号、身份证号与银行卡号之间没有正确的匹配关系，" +
                                "请仔细核对。", -1, "去设置") {
                        startActivityForResult<EarningsAccountActivity>(22)
                    }
                    return
                }
                val dialog = BaseDialog(this)
                dialog.setContentView(R.layout.dialog_get_earnings)
                dialog._setBackgroundColor(0)
                dialog._setGravity(Gravity.BOTTOM)
                dialog.findViewById<TextView>(R.id.tv_account).text = "${data?.bankName}    ${data?.bankCardNumber}"
                dialog.findViewById<TextView>(R.id.tv_balance).text = data?.balanceUsable
                dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
                    // Examples: "abc" parses to null, which becomes 0.0 and is rejected; "-3" is
                    // rejected; "0.5" passes. The raw text is then sent as amount.
                    val v = dialog.findViewById<EditText>(R.id.edit_value).text.toString()
                    if (v.isBlank()) {
                        showToast("请输入提现金额")
                    }else if ((v.toDoubleOrNull() ?: 0.0) <= 0.0) {
                        showToast("金额必须大于0")
                    } else {
                        // The dialog closes right away; the withdraw listener handles the outcome.
                        withdrawData._refreshData("amount" to v)
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads both earnings and store info, so account changes show up in the
        // balances and in the remit check.
        if (resultCode == Activity.RESULT_OK) {
            loadData._reLoadData(true)
            storeData._refreshData()
        }
    }
}
