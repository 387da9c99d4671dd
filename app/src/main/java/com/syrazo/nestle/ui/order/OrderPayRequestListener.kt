/*
 * Handles the pay-info response for OrderPayActivity by branching on the payment type the user
 * chose. Types 5 and 6 serialize the returned paymentInfo to JSON and hand it to alipayPay or
 * wxPay. Type 7 does nothing here, and every other type counts as paid at once.
 */
package com.syrazo.nestle.ui.order

import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Maps

class OrderPayRequestListener(private val activity: OrderPayActivity) : SimpleProgressRequestListener<PayInfoEntity>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<PayInfoEntity>) {
        when (activity.payType) {
            "5" -> {
                // Without paymentInfo there is nothing to hand on, so an error toast is shown and
                // no pay call is made.
                if (result.data?.paymentInfo == null) {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }
                val json = _Maps.toJson(result.data?.paymentInfo).toString()
                activity.alipayPay(json)
            }
            "6" -> {
                if (result.data?.paymentInfo == null) {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }
                val json = _Maps.toJson(result.data?.paymentInfo).toString()
                activity.wxPay(json)
            }
            "7" -> {

            }
            else -> {
                // Any type other than 5, 6 and 7 shows the server's message and goes straight to
                // paySuccess.
                activity.showToast(result.message)
                activity.paySuccess()
            }
        }
    }
}
