package com.syrazo.nestle.ui.order

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** Receipt confirmed from a list tab: the tab reloads so the order shows its new status. */
class InitRequestListener(private val fragment: AppOrderListActivity.OrderFragment) : SimpleRequestListener<Void>() {
    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
        fragment.showToast("确认收货成功")
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh(0)
    }
}
