package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog

/**
 * A notice with two choices (left, right) and a text link below (showDialog's text); each closes
 * the dialog and tells the callback.
 */
class TwiceConfirmDialog(
    activity: Activity,
    title: String,
    textLeft: String,
    textRight: String,
    private val callback: Callback
) : BaseDialog(activity) {

    interface Callback {
        fun onTwiceConfirmLeft()
        fun onTwiceConfirmRight()
        fun onTwiceConfirmBottom()
    }

    init {
        setContentView(R.layout.dialog_twice_confirm)
        _setBackgroundColor(Color.TRANSPARENT)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_cancel).text = textLeft
        findViewById<TextView>(R.id.tv_confirm).text = textRight
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss(); callback.onTwiceConfirmLeft() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener { dismiss(); callback.onTwiceConfirmRight() }
        findViewById<View>(R.id.tv_bottom).setOnClickListener { dismiss(); callback.onTwiceConfirmBottom() }
    }

    /** Shows the dialog with bottomText as its bottom link. */
    fun showDialog(bottomText: String) {
        findViewById<TextView>(R.id.tv_bottom).text = bottomText
        show()
    }
}
