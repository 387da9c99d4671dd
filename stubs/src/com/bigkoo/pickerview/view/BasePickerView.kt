// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview.view): a dialog holding a cancel/confirm
// bar above a row of NumberPicker wheels; as a sheet it fills the screen with the wheels at the bottom.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

abstract class BasePickerView(protected val context: Context, isDialog: Boolean) {

    private val root = FrameLayout(context)

    /** The box with the button bar and the wheels; its layout params are FrameLayout's. */
    val dialogContainerLayout: ViewGroup = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }

    /** The row the wheels go in. */
    protected val wheels = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    val dialog: Dialog = Dialog(context)

    init {
        val density = context.resources.displayMetrics.density
        val bar = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        bar.addView(button("取消") { dialog.dismiss() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(button("确定") { onConfirm(it); dialog.dismiss() }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        dialogContainerLayout.addView(bar)
        dialogContainerLayout.addView(wheels)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (isDialog) {
            params.gravity = Gravity.CENTER
            params.leftMargin = (30 * density).toInt()
            params.rightMargin = (30 * density).toInt()
        } else {
            params.gravity = Gravity.BOTTOM
            // A tap on the dimmed area above the sheet closes it.
            root.setOnClickListener { dialog.dismiss() }
            dialogContainerLayout.isClickable = true
        }
        root.addView(dialogContainerLayout, params)
        dialog.setContentView(root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(if (isDialog) Color.TRANSPARENT else 0x60000000))
        if (!isDialog) dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun button(text: String, onClick: (TextView) -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener { onClick(this) }
    }

    protected fun addWheel(): NumberPicker = NumberPicker(context).apply {
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        wheels.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Shows these texts on the wheel and selects the first. */
    protected fun NumberPicker.setItems(items: List<String>) {
        displayedValues = null
        minValue = 0
        maxValue = maxOf(items.size - 1, 0)
        displayedValues = if (items.isEmpty()) arrayOf("") else items.toTypedArray()
        value = 0
    }

    protected abstract fun onConfirm(v: TextView)

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
