// Stand-in for Android-PickerView's item text contract (com.contrarywind.interfaces): an item that gives the text its row shows.
package com.contrarywind.interfaces

interface IPickerViewData {
    val pickerViewText: String
}
