/*
 * Lets the user enter or edit the account details for quick payment and submit them to the server.
 * `onCreate` reads an account id from the intent, wires the click handlers and then sets up three
 * requests. The first request loads the bank list into a picker. The second fetches an existing
 * account to pre-fill the form. The third submits the form. `initView` must run before
 * `initRequest`, because the pre-fill in `initData` clicks the type views, and their listeners
 * must already exist. On a successful submit the activity returns `RESULT_OK` to its caller and
 * closes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BankListEntity
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_quick_account_append.*

/**
 * 快捷支付，开户信息添加
 */
class QuickPaymentAccountAppendActivity : BaseActivity() {
    // The account id from "EXTRA-ID". A null, empty or "0" value means a new account, with no
    // pre-fill. It is still sent as "id" on submit.
    private var accountId: String? = null
    // The selected bank. It is set either by the picker dialog or by `initData`. Confirm refuses
    // to submit while it is null.
    var bank: BankListEntity? = null
    // Only filled from loaded account data. For a new account it stays null and is submitted as
    // null.
    private var isBind: String? = null
    private lateinit var bankData: LoadData<List<BankListEntity>>
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_account_append)
        accountId = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Each time this request completes it opens the bank picker with the returned list.
        // Picking a bank sets `bank` and shows its name.
        bankData = LoadData(Api.BankList, this)
        bankData._setOnLoadingListener(object : SimpleProgressRequestListener<List<BankListEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<BankListEntity>>) {
                DialogUtils.showBankSelectDialog(this@QuickPaymentAccountAppendActivity, result.data) {
                    bank = it
                    tv_bankName.text = it.name
                }
            }
        })

        // On a completed bind the caller receives `RESULT_OK` and this screen closes.
        submitData = LoadData(Api.QuickBind, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        //加载开户信息
        if (!accountId.isNullOrEmpty() && accountId != "0") {
            // A request scoped to this block, so it only exists when an existing account is
            // edited.
            val loadData = LoadData<QuickBankListEntity>(Api.QuickBankInfo, this)
            loadData._setOnLoadingListener(object : LoadingHelper<QuickBankListEntity>(layout_context, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<QuickBankListEntity>) {
                    initData(result.data)
                }
            })
            // Loads the stored account by id. The listener then calls `initData`.
            loadData._refreshData("id" to accountId)
        }
    }

    //已存在信息回显
    internal fun initData(data: QuickBankListEntity) {
        isBind = data.isBind;
        edit_name.setText(data.bankAccountName)
        edit_idCard.setText(data.idCardNumber)

        // Rebuilds `bank` from the stored code and name, so confirm passes without reopening the
        // picker.
        bank = BankListEntity(data.bankCode, data.bankName)
        tv_bankName.text = data.bankName
        edit_bankNo.setText(data.bankAccountCode)
        // `performClick` goes through `onClick`, so the two type views stay mutually exclusive.
        // Any other `bankType` keeps the type1 default set in `initView`.
        if (data.bankType == "1") tv_type1.performClick()
        else if (data.bankType == "2") tv_type2.performClick()

        edit_phone.setText(data.mobile)
        // Only the value "1" marks the account as default. Anything else, including null, leaves
        // it unselected.
        tv_default.isSelected = data.isDefault == "1"
    }

    private fun initView() {
        tv_bankName.setOnClickListener(this)
        tv_type1.setOnClickListener(this)
        tv_type2.setOnClickListener(this)
        tv_default.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)

        // Type1 is selected by default before any data is loaded.
        tv_type1.isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_bankName -> {
                // Asks for the bank list. The picker opens in the `bankData` listener when the
                // request completes, not here.
                bankData._requestCache()
            }
            R.id.tv_type1 -> {
                tv_type1.isSelected = true
                tv_type2.isSelected = false
            }
            R.id.tv_type2 -> {
                tv_type1.isSelected = false
                tv_type2.isSelected = true
            }
            R.id.tv_default -> {
                tv_default.isSelected = !tv_default.isSelected
            }
            R.id.tv_protocol -> {
                // Opens the service agreement page in `WebActivity`, passing a title and two
                // extras.
                Intents.internalStartActivity(this, WebActivity::class.java,
                        Intent.EXTRA_TITLE to "快捷支付服务协议",
                        "ASDA" to "article",
                        "EXTRA-ID" to "18")
            }
            R.id.tv_check -> {
                tv_check.isSelected = !tv_check.isSelected
            }
            R.id.tv_confirm -> {
                // Fields are checked in the order name, ID card, bank, card number, type, phone,
                // agreement. The first failure shows a toast and stops without sending anything.
                val name = edit_name.text.toString()
                if (name.isEmpty()) {
                    showToast("请输入开卡身份证姓名")
                    return
                }
                val idCard = edit_idCard.text.toString()
                if (idCard.isEmpty()) {
                    showToast("请输入银行卡开卡身份证号")
                    return
                } else if (!_Strings.isIdentityCardNo(idCard)) {
                    showToast("输入的银行卡开卡身份证号有误，请检查后提交")
                    return
                }
                if (bank == null) {
                    showToast("请选择开户银行")
                    return
                }
                val bankNo = edit_bankNo.text.toString()
                if (bankNo.isEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }
                val type: String
                if (tv_type1.isSelected) type = "1"
                else if (tv_type2.isSelected) type = "2"
                else {
                    showToast("请选择银行卡类型")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // The default flag is sent as "1" or "0".
                val default = if (tv_default.isSelected) "1" else "0"

                // The agreement box is checked last, so its toast only appears once every field is
                // valid.
                if (!tv_check.isSelected) {
                    showToast("请勾选同意相关协议说明后提交");
                    return
                }

                // `bank` was checked non-null above, so its name and code are present here.
                // `isBind` is passed through unchanged from the loaded data.
                submitData._refreshData("id" to accountId,
                        "idCardNumber" to idCard,
                        "bankName" to bank?.name,
                        "bankCode" to bank?.code,
                        "bankAccountCode" to bankNo,
                        "bankAccountName" to name,
                        "bankType" to type,
                        "mobile" to phone, "isDefault" to default, "isBind" to isBind)
            }
        }
    }
}
