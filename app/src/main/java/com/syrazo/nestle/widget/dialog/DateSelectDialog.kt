/*
 * Uses two DatePickers, both capped at the time the dialog was built. Confirm formats each picker
 * into a fixed-width string, rejects a start after the end, and otherwise dismisses and posts the
 * pair to _callBackListener with code 0.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog

/**
 * Bottom sheet that picks a date range, up to today. Confirm hands arrayOf(start, end) as
 * "yyyy-MM-dd" to the callback, after the dialog's dismiss listener has run.
 */
class DateSelectDialog(activity: Activity) : BaseDialog(activity) {

    init {
        setContentView(R.layout.dialog_date_select)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        val startPicker = findViewById<DatePicker>(R.id.datePickerStart)
        val endPicker = findViewById<DatePicker>(R.id.datePickerEnd)
        // The cap is read once here, so it does not move while the dialog stays open.
        startPicker.maxDate = System.currentTimeMillis()
        endPicker.maxDate = System.currentTimeMillis()
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val start = format(startPicker)
            val end = format(endPicker)
            // Plain string comparison orders the dates only because every part is zero-padded. For
            // example, month 9 becomes "09" and sorts before "10". Equal dates pass.
            if (start > end) {
                Toast.makeText(context, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            dismiss()
            Handler(Looper.getMainLooper()).post { _callBackListener?.callBack(0, arrayOf(start, end)) }
        }
    }

    /**
     * DatePicker months count from zero, hence the +1.
     */
    private fun format(picker: DatePicker) = String.format("%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth)
}
