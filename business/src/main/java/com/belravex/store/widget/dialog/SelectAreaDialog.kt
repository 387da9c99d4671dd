/*
 * Drives a three-step province, city and district picker inside a list AlertDialog. show()
 * requests level "2" areas, and every completed load shows the dialog and replaces the list.
 * Tapping a row stores its code and name and requests the next level, using the tapped code as
 * "atpid". A level "4" tap reports all six values through listener and dismisses the dialog. The
 * id and name fields carry the choices across these successive loads.
 */
package com.belravex.store.widget.dialog

import android.app.AlertDialog
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.AreaBean
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class SelectAreaDialog(activity: BaseActivity) {
    var listener: CallbackListener? = null
    /**
     * The listener property already generates a JVM setListener with this signature, so this
     * function is renamed putListener to avoid the clash.
     */
    @JvmName("putListener") fun setListener(value: CallbackListener?) { listener = value }
    private var adapter: _BaseAdapter<AreaBean> = object : _BaseAdapter<AreaBean>(R.layout.lib_list_item_1) {
        override fun bindViewHolder(holder: ViewHolder, i: Int, o: AreaBean) {
            holder.getView<TextView>(android.R.id.text1).text = o.areaName
            // Clicks are handled on each row's TextView because the dialog adapter is registered
            // with a null click listener.
            holder.getView<TextView>(android.R.id.text1).setOnClickListener {
                // Level 2 = province, 3 = city, 4 = district; each pick loads the next level
                when (o.level) {
                    "2" -> {
                        provinceId = o.areaCode
                        provinceName = o.areaName
                        loadData?._refreshData("atpid" to o.areaCode, "atlevel" to "3")
                    }
                    "3" -> {
                        cityId = o.areaCode
                        cityName = o.areaName
                        loadData?._refreshData("atpid" to o.areaCode, "atlevel" to "4")
                    }
                    "4" -> {
                        areaId = o.areaCode
                        areaName = o.areaName
                        // areaId and areaName were assigned just above; provinceId and cityId stay
                        // null if no earlier level was picked.
                        listener?.callback(provinceId, provinceName, cityId, cityName, areaId!!, areaName!!)
                        dialog?.dismiss()
                    }
                }
            }
        }
    }

    internal var provinceId: String? = null
    internal var provinceName: String? = null

    internal var cityId: String? = null
    internal var cityName: String? = null

    internal var areaId: String? = null
    internal var areaName: String? = null
    internal var dialog: AlertDialog? = null

    internal var loadData: LoadData<List<AreaBean>>? = null

    interface CallbackListener {
        fun callback(provinceId: String?, provinceName: String?, cityId: String?, cityName: String?, areaId: String, areaName: String)
    }

    init {
        dialog = AlertDialog.Builder(activity)
                .setAdapter(adapter, null)
                .create()
        loadData = LoadData(Api.Area, activity)
        loadData!!._setOnLoadingListener(object : SimpleProgressRequestListener<List<AreaBean>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<AreaBean>>) {
                // Showing the dialog only after data arrives means it never opens with an empty
                // list.
                if (request.isRefresh)
                    dialog?.show()
                adapter._setItemToUpdate(result.data as List<AreaBean>)
            }
        })
    }

    fun show() {
        // The dialog is not opened here; it appears when this first load completes.
        loadData?._refreshData("atpid" to "AAA001", "atlevel" to "2")
    }
}
