package com.syrazo.nestle.base

import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import com.zhusx.core.app._BaseDialog

open class BaseDialog : _BaseDialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * The title feature must be requested before any content is set, so it is done in init.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /** Places the window at gravity, widthScale of the screen's width wide. */
    fun setGravity(gravity: Int, widthScale: Float) {
        window?.setGravity(gravity)
        window?.setLayout((context.resources.displayMetrics.widthPixels * widthScale).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Null or empty messages show nothing. */
    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
