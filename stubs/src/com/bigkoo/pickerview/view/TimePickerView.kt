// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): wheels for year, month, day, hour,
// minute and second (those the type shows), starting at now; confirm hands the date to the listener.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/**
 * Always opens as a bottom sheet, and it always starts at the current time with years 1900 to
 * 2100; the library's builder can also show it as a dialog and can set the start date and the date
 * range.
 */
class TimePickerView(context: Context, type: BooleanArray, private val listener: OnTimeSelectListener) :
    BasePickerView(context, false) {

    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    private val pickers: List<NumberPicker>

    init {
        val now = Calendar.getInstance()
        pickers = fields.mapIndexed { i, field ->
            addWheel().apply {
                when (field) {
                    Calendar.YEAR -> { minValue = 1900; maxValue = 2100 }
                    Calendar.MONTH -> { minValue = 1; maxValue = 12 }
                    Calendar.DAY_OF_MONTH -> { minValue = 1; maxValue = now.getActualMaximum(Calendar.DAY_OF_MONTH) }
                    Calendar.HOUR_OF_DAY -> { minValue = 0; maxValue = 23 }
                    else -> { minValue = 0; maxValue = 59 }
                }
                value = now.get(field) + if (field == Calendar.MONTH) 1 else 0
                visibility = if (type.getOrElse(i) { false }) View.VISIBLE else View.GONE
            }
        }
        // The day wheel follows the length of the picked month.
        val updateDays = NumberPicker.OnValueChangeListener { _, _, _ ->
            val c = Calendar.getInstance()
            c.clear()
            c.set(pickers[0].value, pickers[1].value - 1, 1)
            pickers[2].maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        pickers[0].setOnValueChangedListener(updateDays)
        pickers[1].setOnValueChangedListener(updateDays)
    }

    override fun onConfirm(v: TextView) {
        val c = Calendar.getInstance()
        c.set(Calendar.MILLISECOND, 0)
        fields.forEachIndexed { i, field ->
            c.set(field, pickers[i].value - if (field == Calendar.MONTH) 1 else 0)
        }
        listener.onTimeSelect(c.time, v)
    }
}
