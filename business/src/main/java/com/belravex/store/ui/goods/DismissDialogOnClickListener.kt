package com.belravex.store.ui.goods

import android.view.View

import com.belravex.store.base.BaseDialog

/**
 * Dismisses the given dialog on any click, whichever view was clicked.
 */
class DismissDialogOnClickListener(private val dialog: BaseDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.dialog.dismiss()
    }
}
