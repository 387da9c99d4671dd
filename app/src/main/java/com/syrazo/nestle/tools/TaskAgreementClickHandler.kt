/*
 * Opens WebSign2Activity for the given activity id on click; only a RESULT_OK from that screen
 * sets the host activity's result to OK, dismisses the dialog, then runs the callback.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.content.Intent
import android.view.View
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.ui.common.WebSign2Activity
import com.zhusx.core.utils._Activitys

private class TaskAgreementClickHandler(
    private val displayActivityId: String,
    private val activity: BaseActivity,
    private val dialog: BaseDialog,
    private val callback: () -> Unit
) : (View) -> Unit {
    override fun invoke(view: View) {
        val intent = Intent(view.context, WebSign2Activity::class.java)
        intent.putExtra("EXTRA-ID", displayActivityId)
        // Any other result code, such as a cancel, leaves the dialog open and the callback unrun.
        _Activitys.startActivityForResult(activity, intent) { _, resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK)
                dialog.dismiss()
                callback()
            }
        }
    }
}
