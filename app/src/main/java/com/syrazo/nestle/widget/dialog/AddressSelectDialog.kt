/*
 * Loads the full region tree once, flattens it into the three index-aligned lists a three-column
 * options picker needs, and reports the chosen province, city and district through a listener.
 * showSelect starts the load the first time. The request's completion callback fills the lists,
 * builds and lays out the picker, and shows it. Later calls reuse the built picker.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.syrazo.nestle.entity.AreaAllEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems

class AddressSelectDialog(
    val activity: Activity,
    val isDialog: Boolean = false
) {

    interface CallbackListener {
        fun callback(
            provinceId: String,
            provinceName: String,
            cityId: String,
            cityName: String,
            areaId: String,
            areaName: String
        )
    }

    private var listener: CallbackListener? = null
    private var dialog: OptionsPickerView<AreaAllEntity>? = null

    /**
     * The three lists line up with the picker columns: list2[i] holds the cities of list1[i], and
     * list3[i][j] holds the districts of list2[i][j]. The confirm callback resolves codes and
     * names through these indices, so every parent needs at least one child entry.
     */
    private val list1 = ArrayList<AreaAllEntity>()
    private val list2 = ArrayList<List<AreaAllEntity>>()
    private val list3 = ArrayList<List<List<AreaAllEntity>>>()

    private var regionData: LoadData<List<AreaAllEntity>>? = LoadData<List<AreaAllEntity>>(Api.AreaAll, activity).apply {
        _setOnLoadingListener(object : SimpleProgressRequestListener<List<AreaAllEntity>>(activity) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<AreaAllEntity>>
            ) {
                result.data.forEach {
                    list1.add(it)
                    val itemList = ArrayList<List<AreaAllEntity>>()
                    if (it.childList.isNullOrEmpty()) {
                        // 没有下级时补一个空项，保证三级列表一一对应
                        val phantom = AreaAllEntity(
                            childList = null,
                            code = "",
                            level = it.level,
                            name = "",
                            parentCode = it.parentCode,
                            sapCode = it.sapCode
                        )
                        // For a province with no children, list2 gets [phantom] and list3 gets
                        // [[phantom]], so confirming (p, 0, 0) reports the province plus a blank
                        // city and district code and name.
                        list2.add(mutableListOf(phantom))
                        val phantomList = mutableListOf(mutableListOf(phantom))
                        list3.add(phantomList)
                    } else {
                        // A second-level entry without districts gets one empty placeholder area, as above.
                        list2.add(it.childList!!)
                        it.childList?.forEach {
                            itemList.add(if (it.childList.isNullOrEmpty()) listOf(it.copy(childList = null, code = "", name = "")) else it.childList)
                        }
                        list3.add(itemList)
                    }
                }
                // The three selected column indices are resolved through the lists above, so a
                // placeholder yields blank city or district values.
                dialog = OptionsPickerBuilder(activity) { options1, options2, options3, v ->
                    listener?.callback(
                        list1[options1].code,
                        list1[options1].name,
                        list2[options1][options2].code,
                        list2[options1][options2].name,
                        list3[options1][options2][options3].code,
                        list3[options1][options2][options3].name
                    )
                }.apply {
                    if (isDialog) {
                        isDialog(isDialog)
                    }
                }.build()
                // The first column takes result.data, which holds the same entries in the same
                // order as list1.
                dialog!!.setPicker(
                    result.data as List<AreaAllEntity>,
                    list2,
                    list3
                )
                // 设置弹出窗体的边距
                val mDialogView = dialog!!.dialogContainerLayout
                val params: FrameLayout.LayoutParams =
                    mDialogView.layoutParams as FrameLayout.LayoutParams
                // In dialog mode the container spans the full width and its window sits at the
                // bottom; otherwise the container is lifted by the navigation bar height.
                if (isDialog) {
                    params.leftMargin = 0
                    params.rightMargin = 0
                } else {
                    params.bottomMargin = _Systems.getNavigationBarHeight(activity)
                }
                mDialogView.layoutParams = params
                if (isDialog) {
                    dialog!!.dialog.window?.setGravity(Gravity.BOTTOM)
                }
                dialog!!.show()
            }

        })
    }

    fun setListener(listener: CallbackListener) {
        this.listener = listener
    }

    fun showSelect() {
        // show() returns Unit when a picker exists, so the run block fires only while dialog is
        // still null; a failed load leaves it null and the next call requests again.
        dialog?.show() ?: run {
            regionData?._refreshData()
        }
    }

}
