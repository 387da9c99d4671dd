// Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview.builder): sets up an OptionsPickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {

    private var isDialog = false

    /** true: a centred dialog; false: a sheet along the bottom of the screen. */
    fun isDialog(isDialog: Boolean): OptionsPickerBuilder = apply { this.isDialog = isDialog }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, isDialog, listener)
}
