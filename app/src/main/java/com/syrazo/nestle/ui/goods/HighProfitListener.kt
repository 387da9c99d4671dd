/*
 * After the request completes, shows a confirm dialog that cannot be cancelled, with the ok status
 * icon and a message that the application awaits review. The goods data is not reloaded.
 */
package com.syrazo.nestle.ui.goods

import com.syrazo.nestle.R
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class HighProfitListener(private val activity: GoodsDetailActivity) :
    SimpleProgressRequestListener<Void>(activity) {

    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        DialogUtils.showConfirmDialog(
            activity,
            R.drawable.ic_dialog_status_ok,
            "提交成功",
            "已提交申请，请耐心等待审核~",
            isCancelable = false
        )
    }
}
