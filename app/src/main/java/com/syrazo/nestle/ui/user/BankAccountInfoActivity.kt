package com.syrazo.nestle.ui.user

import android.os.Bundle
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


        // Set by the account list as "EXTRA-ID"; with no extra this stays null.
        accountId = intent?.getStringExtra("EXTRA-ID")
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.AccountInfo, this)
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this@BankAccountInfoActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
            }
        })
        // The detail request starts straight from onCreate with the account id as its "id" param.
        infoData._refreshData("id" to accountId)

    }

}
