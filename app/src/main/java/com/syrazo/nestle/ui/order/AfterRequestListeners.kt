/*
 * Request listeners for AfterRequestActivity. One closes the form once the after-sale request is
 * submitted. The other hands the loaded preview to the activity's initData. Neither listener holds
 * state of its own. Each acts on the activity it was built with, from its __onComplete.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.view.View
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** The after-sale request is created: the caller is told and the form closes. */
class AfterCreateRequestListener(private val activity: AfterRequestActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.showToast("提交成功")
        // RESULT_OK is set before finish, so that it is the result the calling screen receives
        // when the form closes.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/** The order's after-sale preview fills the form. */
class AfterPreOrderRequestListener(private val activity: AfterRequestActivity, view: View, loadData: LoadData<AfterPreOrderEntity>) :
    LoadingHelper<AfterPreOrderEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterPreOrderEntity>) {
        activity.initData(result.data)
    }
}
