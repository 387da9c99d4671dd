package com.syrazo.nestle.ui.order

import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** A new default address: the list is loaded again to show it. */
class AddressDefaultListener(private val activity: AddressActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.refreshData()
    }
}

/** An address is deleted: the list is loaded again without it. */
class AddressDelListener(private val activity: AddressActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.showToast("删除成功")
        activity.refreshData()
    }
}
