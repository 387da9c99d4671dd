/*
 * setData picks the hand-out mode from deliveryType, stores the id, and resets the express fields.
 * Confirm checks both express inputs in courier mode, then sends the request through one LoadData
 * bound to Api.GiftGetType. Completion dismisses the dialog and passes result.data on with code 0.
 * Calling setData before showing matters: without it id is null and the dialog acts in in-store
 * mode.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * Hands out a written-off gift: by courier (deliveryType "1", with express company and number) or
 * to the member in the store. A completed hand-out closes the dialog and calls back.
 */
class GiftWriteDialog(private val curActivity: Activity) : BaseDialog(curActivity) {

    /**
     * Set only by setData and sent unchanged, null included.
     */
    private var id: String? = null
    /**
     * True only for a deliveryType of exactly "1"; null or any other value means in-store pickup.
     */
    private var isExpress = false
    /**
     * A single request object serves every confirm; each tap starts a new request with that tap's
     * parameters.
     */
    private val submitData = LoadData<String>(Api.GiftGetType, curActivity)

    init {
        setContentView(R.layout.dialog_gift_write)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        // The listener is attached once here, so every completed request, from any confirm, runs
        // the same dismiss-and-callback.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                dismiss()
                _callBackListener?.callBack(0, result.data)
            }
        })
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            if (isExpress) {
                // Both inputs are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                val company = findViewById<EditText>(R.id.edit_company).text.toString().trim()
                val code = findViewById<EditText>(R.id.edit_code).text.toString().trim()
                if (company.isEmpty() || code.isEmpty()) {
                    Toast.makeText(curActivity, "请输入快递公司和快递单号", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                submitData._refreshData("id" to id, "expressCompany" to company, "expressCode" to code)
            } else {
                // In-store pickup sends only the id.
                submitData._refreshData("id" to id)
            }
        }
    }

    /**
     * Both public overloads reduce to the private setData. A null entity gives a null id and
     * in-store mode.
     */
    fun setData(data: ShopWriteHistoryEntity.Item?) = setData(data?.id, data?.deliveryType)

    fun setData(data: GiftWriteInfoEntity?) = setData(data?.id, data?.deliveryType)

    private fun setData(id: String?, deliveryType: String?) {
        this.id = id
        isExpress = deliveryType == "1"
        findViewById<TextView>(R.id.tv_title).text = if (isExpress) "快递发货" else "会员提货"
        findViewById<View>(R.id.layout_express).visibility = if (isExpress) View.VISIBLE else View.GONE
        // Clearing both inputs keeps a reused dialog from carrying the last gift's courier
        // entries.
        findViewById<EditText>(R.id.edit_company).setText("")
        findViewById<EditText>(R.id.edit_code).setText("")
    }
}
