/*
 * Dialog base that removes the window title bar during construction, before any content is set.
 */
package com.belravex.store.base

import android.content.Context
import android.view.Window

import com.zhusx.core.app._BaseDialog

open class BaseDialog(context: Context) : _BaseDialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
