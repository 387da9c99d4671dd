/*
 * After the price change request completes, marks the screen's result as RESULT_OK so the opening
 * screen is told. It then reloads the goods through loadData._reLoadData(true), and finally shows
 * a status-ok alert that the new retail price has taken effect.
 */
package com.syrazo.nestle.ui.goods

import android.app.Activity
import com.syrazo.nestle.R
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class GoodsPriceChangeListener(private val activity: GoodsDetailActivity) :
    SimpleProgressRequestListener<Void>(activity) {

    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.setResult(Activity.RESULT_OK)
        activity.loadData._reLoadData(true)
        DialogUtils.showAlertDialog(
            activity,
            R.drawable.ic_dialog_status_ok,
            "改价成功",
            "您提交的新零售价已生效，您可以在点击商品查看最新零售价。",
            btnConfirmName = "我知道了"
        )
    }
}
