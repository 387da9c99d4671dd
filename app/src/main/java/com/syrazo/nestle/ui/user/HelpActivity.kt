/*
 * Shows the customer-service phone number, dials it on tap and links to the account logoff screen.
 * The cached UserInfoManager.serviceTel is shown at once. A SystemConfig request then replaces it
 * and updates both the view and the cache.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Intents
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        initView()
        initRequest()
    }

    private fun initRequest() {
        val data = LoadData<SystemConfigEntity>(Api.SystemConfig, this)
        data._setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SystemConfigEntity>) {
                // The label and the cache both receive serviceTelShop, so later screens start from
                // the fresh value.
                tv_phone.text = result.data.serviceTelShop
                UserInfoManager.serviceTel = result.data.serviceTelShop
            }
        })
        data._refreshData()
    }

    private fun initView() {
        tv_phone.setOnClickListener(this)
        tv_destroy.setOnClickListener(this)
        // The cached value is shown before the request returns, and it may still be empty on first
        // use.
        tv_phone.text = UserInfoManager.serviceTel
    }

    override fun onClick(v: View) {
        when(v.id){
            com.melvozo.business.R.id.tv_phone->{
                // This dials whatever the label holds at tap time, which is either the cached
                // number or the refreshed one.
                _Intents.dialPhone(this,tv_phone.text.toString())
            }
            com.melvozo.business.R.id.tv_destroy->{
                Intents.internalStartActivity(this, LogoffAccountActivity::class.java, emptyArray())
            }
        }
    }
}
