package com.belravex.store.ui.goods

import android.view.View

import com.belravex.store.base.BaseDialog

/**
 * Any click on the attached view dismisses the given dialog.
 */
class DismissDialogOnClickListenerB(private val dialog: BaseDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.dialog.dismiss()
    }

}
