/*
 * Builds and shows a dialog anchored to the bottom with a transparent background, where the user
 * types a request reason. The close icon dismisses it. Submit passes the text field, the dialog
 * and this object to ApplyReasonClickListener, which reaches the activity through it.
 */
package com.belravex.store.ui.goods

import android.graphics.Color
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseDialog

/**
 * Being a (String) -> Unit, an instance can be passed wherever such a function is expected.
 */
class ShowRequestDialog(
    val activity: GoodsDetailForPlatformActivity
) : (String) -> Unit {

    override fun invoke(p1: String) {
        // Each call builds a new dialog, so no entered text survives between showings.
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_control_goods_request)
        dialog._setGravity(Gravity.BOTTOM)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val editMessage = dialog.findViewById<EditText>(com.melvozo.business.R.id.edit_message)
        dialog.findViewById<ImageView>(com.melvozo.business.R.id.iv_close)
            .setOnClickListener(DismissDialogOnClickListener(dialog))
        dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_submit)
            .setOnClickListener(ApplyReasonClickListener(this, editMessage, dialog))
        dialog.show()
    }
}
