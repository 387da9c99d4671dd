/*
 * Shows the user's earnings and lets them request a withdrawal. It uses two loaders. loadData
 * fetches the earnings summary from Api.OldMoneyManager and hands it to initData, which caches it
 * in data and fills in the balances and the masked card number. withdrawData submits an amount to
 * Api.OldWithdrawSubmit. A successful withdrawal, or an OK result from the bank account screen
 * opened with request code 44, reloads the summary. onClick routes the five clickable views either
 * to the withdraw dialog or to the related earnings and account screens.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.old.OldEarningsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents

class OldMoneyManagerActivity : BaseActivity() {

    lateinit var loadData: LoadData<OldEarningsEntity>
    private lateinit var withdrawData: LoadData<Void>
    /**
     * This is null until the first summary arrives. The withdraw dialog reads the bank name, card
     * number and balance from here.
     */
    private var data:OldEarningsEntity ?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_manager_money)
        initView()
        initRequest()
    }

    private fun initRequest() {
        withdrawData = LoadData(Api.OldWithdrawSubmit,this)
        // The callback reads loadData, which is assigned further down. This works because the
        // callback can only run after a withdrawal is submitted, and by then initRequest has
        // finished.
        withdrawData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OldMoneyManagerActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                DialogUtils.showAlertDialog(this@OldMoneyManagerActivity, R.drawable.ic_dialog_status_ok,"申请提现成功","提现审核通过后，会在7个工作日内到账，节假日顺延。您可通过“申请提现记录”查看提现进度。", btnConfirmName = "确定")
                // Fetches the summary again after the withdrawal so the balances shown are
                // refreshed.
                loadData._reLoadData(true)
            }
        })

        loadData = LoadData(Api.OldMoneyManager, this)
        loadData._setOnLoadingListener(object : LoadingHelper<OldEarningsEntity>(findViewById<LinearLayout>(R.id.layout_context),loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OldEarningsEntity>) {
                initData(result.data)
            }

        })
        loadData._refreshData()
    }

    private fun initView() {
        // The activity itself is the click listener for all five views, and onClick tells them
        // apart by id.
        findViewById<TextView>(R.id.tv_request).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_to).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
    }


    fun initData(data: OldEarningsEntity) {
        this.data = data
        findViewById<TextView>(R.id.tv_earnings).setText(_Span.newSpan("¥").setTextSize(14).append(data.balanceUsable.toString()).build())
        findViewById<TextView>(R.id.tv_prepareEarnings).setText(data.earningUnrecorded)
        findViewById<TextView>(R.id.tv_totalEarnings).setText(data.earningRecorded)
        // Only the first and last four digits of the card number are shown
        val bankCardNumber = data.bankCardNumber
        // For example, "6222123456781234" is shown as "6222 **** **** 1234". A number of four
        // characters or fewer is shown as "*****", and a null or blank number leaves the field
        // empty.
        findViewById<TextView>(R.id.tv_account).setText(if (bankCardNumber.isNullOrBlank())  "" else if (bankCardNumber.length<=4) "*****" else bankCardNumber.subSequence(0,4).toString() +" **** **** "+bankCardNumber.subSequence(bankCardNumber.length-4,bankCardNumber.length))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_request -> {
                val dialog = BaseDialog(this)
                dialog.setContentView(R.layout.dialog_old_get_earnings)
                dialog._setBackgroundColor(Color.TRANSPARENT)
                dialog._setGravity(Gravity.BOTTOM)
                dialog.findViewById<TextView>(R.id.tv_account).setText(data?.bankName+"    "+data?.bankCardNumber)
                dialog.findViewById<TextView>(R.id.tv_balance).setText(data?.balanceUsable)
                dialog.findViewById<View>(R.id.iv_close).setOnClickListener{dialog.dismiss()}
                dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
                    val value = dialog.findViewById<EditText>(R.id.edit_value).text.toString()
                    if (value.isNullOrBlank()){
                        showToast("请输入提现金额")
                        return@setOnClickListener
                    }else if ((value?.toDoubleOrNull()?:0.0) <= 0.0){
                        showToast("金额必须大于0")
                        return@setOnClickListener
                    }
                    // The raw text is sent as amount, not the parsed number, and the dialog closes
                    // right away. Success is reported later by withdrawData's listener.
                    withdrawData._refreshData("amount" to value)
                    dialog.dismiss()
                }
                dialog.show()
            }
            R.id.tv_detail -> {
                Intents.internalStartActivity(this, OldEarningsDetailActivity::class.java, arrayOf())
            }
            R.id.tv_history -> {
                Intents.internalStartActivity(this, OldEarningsHistoryActivity::class.java, arrayOf())
            }
            R.id.layout_to -> {
                Intents.internalStartActivity(this, OldEarningsToActivity::class.java, arrayOf())
            }
            R.id.tv_account -> {
                // The code 44 must match the request code checked in onActivityResult.
                Intents.internalStartActivityForResult(this, OldBankAccountActivity::class.java, 44, arrayOf())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the bank account screen reloads the summary, so the card shown in
        // tv_account is fetched again.
        if (resultCode == Activity.RESULT_OK && requestCode == 44) {
            loadData._reLoadData(true)
        }
    }
}
