/*
 * Shows a centred, non-cancelable dialog that makes the user accept a cross-border consumer notice
 * before an order goes on. The init block sets up the layout, makes the notice text scrollable and
 * turns the check label into a span whose link opens that same notice in a web content screen.
 * Confirm reports success through the inherited callback only when the checkbox is ticked. Cancel
 * closes both the dialog and the host activity.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.ui.common.WebContentActivity
import com.zhusx.core.utils._Span

import org.jetbrains.anko.startActivity

class SubmitOrderDescDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {
    init {
        setContentView(R.layout.dialog_order_desc)
        _setGravity(Gravity.CENTER)
        _setBackgroundColor(Color.TRANSPARENT)
        // Back press and outside touches are both blocked, so the two buttons are the only way
        // out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<TextView>(R.id.tv_desc).apply {
            // A long notice scrolls inside the TextView itself rather than stretching the dialog.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_check).apply {
            text = _Span.newSpan("勾选此处即表示您阅读并同意")
                .append("《跨境商品消费者告知书》")
                .setTextColor(activity.resources.getColor(R.color.theme))
                .setOnClickListener(this@SubmitOrderDescDialog.findViewById(R.id.tv_check), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The "data" extra is read from tv_desc at click time, so the web screen
                        // shows exactly the notice text the dialog holds.
                        activity.startActivity<WebContentActivity>(
                            android.content.Intent.EXTRA_TITLE to "跨境商品消费者告知书",
                            "data" to this@SubmitOrderDescDialog.findViewById<TextView>(R.id.tv_desc).text.toString()
                        )
                    }
                })
                .build()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
                // Declining leaves the order screen entirely, not just the dialog.
                activity.finish()
            }
            R.id.tv_confirm -> {
                // Without the tick, no callback fires and the dialog stays open behind the toast.
                if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    // Code 0 with "success" is the acceptance signal passed to the caller.
                    _callBackListener.callBack(0, "success")
                    dismiss()
                } else {
                    activity.showToast("请阅读并同意跨境商品消费者通知书")
                }
            }
        }
    }
}
