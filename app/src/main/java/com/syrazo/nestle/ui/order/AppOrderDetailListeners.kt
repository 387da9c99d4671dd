/*
 * Turns the order detail screen's request results into screen updates. The receipt listener marks
 * the screen as changed and rebuilds it, and the info listener passes the loaded order to the
 * activity.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.view.View
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** Receipt confirmed: the caller is told the order changed and the screen reloads it. */
class OrderTakeListener(private val activity: AppOrderDetailActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.setResult(Activity.RESULT_OK)
        // The changed flag is set before recreate(), which rebuilds the screen.
        activity.changed = true
        activity.recreate()
    }
}

/** The order detail fills the screen. */
class OrderInfoListener(private val activity: AppOrderDetailActivity, view: View, loadData: LoadData<AppOrderInfoEntity>) :
    LoadingHelper<AppOrderInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AppOrderInfoEntity>) {
        // The loaded entity is passed to initData as is. This listener does no checks of its own.
        activity.initData(result.data)
    }
}
