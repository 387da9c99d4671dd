// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): up to three linked wheels, each
// column listing the items under the one picked to its left; confirm hands the picked indices to the listener.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.contrarywind.interfaces.IPickerViewData

class OptionsPickerView<T>(context: Context, isDialog: Boolean, private val listener: OnOptionsSelectListener) :
    BasePickerView(context, isDialog) {

    /**
     * Plain android.widget.NumberPicker wheels stand in here for the library's own WheelView, so
     * none of its wheel styling settings exist.
     */
    private val picker1 = addWheel()
    private val picker2 = addWheel()
    private val picker3 = addWheel()
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>>? = null
    private var options3: List<List<List<T>>>? = null

    init {
        picker1.setOnValueChangedListener { _, _, _ -> fillColumn2() }
        picker2.setOnValueChangedListener { _, _, _ -> fillColumn3() }
    }

    fun setPicker(options1: List<T>, options2: List<List<T>>?, options3: List<List<List<T>>>?) {
        this.options1 = options1
        this.options2 = options2
        this.options3 = options3
        picker1.setItems(options1.map(::text))
        picker2.visibility = if (options2 == null) View.GONE else View.VISIBLE
        picker3.visibility = if (options3 == null) View.GONE else View.VISIBLE
        fillColumn2()
    }

    private fun fillColumn2() {
        picker2.setItems(options2?.getOrNull(picker1.value)?.map(::text) ?: emptyList())
        fillColumn3()
    }

    private fun fillColumn3() {
        picker3.setItems(options3?.getOrNull(picker1.value)?.getOrNull(picker2.value)?.map(::text) ?: emptyList())
    }

    private fun text(item: T): String = if (item is IPickerViewData) item.pickerViewText else item.toString()

    override fun onConfirm(v: TextView) {
        listener.onOptionsSelect(picker1.value, picker2.value, picker3.value, v)
    }
}
