/*
 * Shows the details of one bank account, fetched by id. onCreate reads "EXTRA-ID", and initRequest
 * sends a single AccountInfo request with it under the key "id". On completion the text views are
 * filled, and bankType decides which block of extra fields is visible.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class BankAccountInfoActivity : BaseActivity() {
    private lateinit var infoData: LoadData<AccountInfoEntity>

    private var accountId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_info)


        // This is null if the extra is missing, and it is still sent as the value of "id".
        accountId = intent?.getStringExtra("EXTRA-ID")
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.AccountInfo, this)
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this@BankAccountInfoActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                // When the result has no data the screen keeps its layout defaults.
                val data = result.data ?: return
                findViewById<TextView>(R.id.tv_bankName).text = data.bankName
                findViewById<TextView>(R.id.tv_name).text = data.bankAccountName
                findViewById<TextView>(R.id.tv_bankNo).text = data.bankAccountCode
                // As in BankAccountEditActivity: bankType "1" (public) has the joint bank number,
                // "2" (private) the ID card and the phone.
                findViewById<View>(R.id.layout_2).isVisible = data.bankType == "1"
                findViewById<TextView>(R.id.tv_bankCode).text = data.paymentBankNumber
                findViewById<View>(R.id.layout_1).isVisible = data.bankType == "2"
                findViewById<TextView>(R.id.tv_idCard).text = data.idCardNumber
                findViewById<TextView>(R.id.tv_phone).text = data.mobile
            }
        })
        infoData._refreshData("id" to accountId)

    }

}
