// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview.builder): sets up a TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {

    /** Which of year, month, day, hour, minute, second are shown. */
    private var type = booleanArrayOf(true, true, true, false, false, false)

    fun setType(type: BooleanArray): TimePickerBuilder = apply { this.type = type }

    fun build(): TimePickerView = TimePickerView(context, type, listener)
}
