package com.belravex.store.base

import android.app.Activity
import android.view.View

import com.zhusx.core.app._BasePopupWindow

/**
 * A popup that shows the given view at the given size; the view must be inflated with an Activity.
 */
open class BasePopupWindow(contentView: View, width: Int, height: Int, focusable: Boolean) : _BasePopupWindow(contentView.context as Activity) {
    init {
        this.contentView = contentView
        this.width = width
        this.height = height
        isFocusable = focusable
    }
}
