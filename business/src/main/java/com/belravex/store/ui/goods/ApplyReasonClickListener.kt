/*
 * Handles the request dialog's submit tap. A blank reason shows a toast and leaves the dialog
 * open; otherwise the reason is sent with the goods codes and the dialog closes.
 */
package com.belravex.store.ui.goods

import android.view.View
import android.widget.EditText

import com.belravex.store.base.BaseDialog

class ApplyReasonClickListener(
    private val handler: ShowRequestDialog,
    private val editMessage: EditText,
    private val dialog: BaseDialog,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val msg = editMessage.text.toString()
        // isBlank treats whitespace-only input as empty, so no request is made for it.
        if (msg.isBlank()) {
            handler.activity.showToast("申请原因")
            return
        }
        // Both codes come from the activity's nullable data, so if data is null they are sent as
        // null beside the reason.
        handler.activity.requestData._refreshData(
            "goodsNumber" to handler.activity.data?.goodsCodeSale,
            "controlCode" to handler.activity.data?.controlCode,
            "applyReason" to editMessage.text.toString(),
        )
        dialog.dismiss()
    }
}
