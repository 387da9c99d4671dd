package com.syrazo.nestle.ui.order

import android.app.Activity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** The offline payment proof is submitted: the caller is told and the screen closes. */
class OfflineSubmitListener(private val activity: OrderOfflineUploadActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.showToast("提交成功")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/** An uploaded proof image joins the list after the "add photo" cell. */
class OfflineUploadListener(private val activity: OrderOfflineUploadActivity) : SimpleProgressRequestListener<UploadEntity>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
        activity.adapter._addItemToUpdate(result.data.fileUrl)
    }
}
