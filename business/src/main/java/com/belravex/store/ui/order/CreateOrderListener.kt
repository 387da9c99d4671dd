/*
 * Handles a successful order-creation request for ConfirmOrderActivity. It first marks the
 * activity's result as OK, then shows one of two dialogs based on isShareBuy: a share dialog, or
 * the activity's payment dialog. Closing either dialog opens the matching order detail screen with
 * the new order number and finishes the confirm screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.belravex.store.R
import com.belravex.store.entity.order.CreateOrderEntity
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.WxUtils
import com.belravex.store.widget.dialog.PayDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.startActivity

class CreateOrderListener(
    private val activity: ConfirmOrderActivity,
    context: Activity
) : SimpleProgressRequestListener<CreateOrderEntity>(context) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
        // Set before any dialog appears, so the calling screen gets RESULT_OK no matter which
        // branch runs or how the dialog is closed.
        activity.setResult(Activity.RESULT_OK)
        // Only the value 1 selects the share dialog; 0 or any other value goes to payment.
        when (activity.isShareBuy) {
            1 -> {
                val dialog = Dialog(activity)
                dialog.setContentView(R.layout.dialog_share_order)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The close button only dismisses, and navigation happens in the dismiss listener
                // below, so it runs however the dialog is closed.
                dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.findViewById<View>(com.melvozo.business.R.id.tv_share).setOnClickListener {
                    // Sharing does not dismiss the dialog; the thumbnail comes from the first
                    // goods line and is null when that list is empty or missing.
                    WxUtils.shareToOrder(
                        activity,
                        result.data.orderSn,
                        activity.data?.goodsList?.firstOrNull()?.thumbImgUrl,
                        result.data.payAmount
                    )
                }
                dialog.setOnDismissListener {
                    activity.startActivity<OrderDetailForStoreActivity>("EXTRA-ID" to result.data.orderSn)
                    activity.finish()
                }
                dialog.show()
            }
            else -> {
                // The pay dialog is created once and then reused; its dismiss listener is set
                // again on each completion, so it opens the newest order.
                if (null == activity.payDialog) {
                    activity.payDialog = PayDialog(activity)
                }
                activity.payDialog!!.setOnDismissListener {
                    activity.startActivity<OrderDetailForPlatformActivity>("EXTRA-ID" to result.data.orderSn)
                    activity.finish()
                }
                activity.payDialog!!.showPay(result.data.orderSn, result.data.payAmount)
            }
        }
    }
}
