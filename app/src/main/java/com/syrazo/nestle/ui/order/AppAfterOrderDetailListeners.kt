/*
 * Request listeners for AppAfterOrderDetailActivity. One marks the after-sale request as cancelled
 * and rebuilds the screen once the cancel call completes. The other hands the loaded after-sale
 * detail to the activity's initData.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.view.View
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** The after-sale request is cancelled: the caller is told and the screen reloads it. */
class CancelLoadingListener(private val activity: AppAfterOrderDetailActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        // RESULT_OK and the cancelled flag are both set before recreate, so the caller is told of
        // the cancel even though the activity is rebuilt straight after.
        activity.setResult(Activity.RESULT_OK)
        activity.cancelled = true
        activity.recreate()
    }
}

/** The after-sale detail fills the screen. */
class InfoLoadingListener(private val activity: AppAfterOrderDetailActivity, view: View, loadData: LoadData<AppAfterInfoEntity>) :
    LoadingHelper<AppAfterInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AppAfterInfoEntity>) {
        activity.initData(result.data)
    }
}
