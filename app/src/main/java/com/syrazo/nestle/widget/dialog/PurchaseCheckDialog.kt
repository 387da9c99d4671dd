/*
 * Bottom dialog for submitting a corrected inventory value for one SKU through the PurchaseCheck
 * request. The user picks the goods in a nested SelectGoodsDialog, whose callback stores the
 * chosen entity and shows its skuName, and then types the inventory value. On confirm the
 * selection and a non-empty value are required before the request is sent. On completion the
 * listener reports code 0 to _callBackListener and dismisses. showDialog clears the previous
 * selection and input before showing, while a plain show() keeps them.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.toast

class PurchaseCheckDialog(private val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {

    private var goods: PurchaseGoodsEntity? = null
    /**
     * Created once in initView and reused, so every tap on tv_goods reopens the same picker.
     */
    private lateinit var goodsDialog: SelectGoodsDialog
    private lateinit var loadData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_purchase_check)

        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.PurchaseCheck, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Reports success as code 0 with an empty payload, before the dialog closes.
                _callBackListener?.callBack(0, "")
                this@PurchaseCheckDialog.dismiss()
            }
        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_goods).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.BOTTOM, 0.8f)
        goodsDialog = SelectGoodsDialog(curActivity, false)
        goodsDialog._setOnCallBackListener { code, item ->
            goods = item as PurchaseGoodsEntity
            findViewById<TextView>(R.id.tv_goods).text = goods?.skuName
        }
    }

    fun showDialog() {
        reset()
        show()
    }

    private fun reset() {
        goods = null
        // goods was just set to null, so this sets null text, which leaves the goods label empty.
        findViewById<TextView>(R.id.tv_goods).text = goods?.skuName
        findViewById<EditText>(R.id.edit_value).setText("")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_goods -> {
                goodsDialog.showDialog()
            }
            R.id.tv_confirm -> {
                if (goods == null) {
                    curActivity.toast("请选择商品")
                    return
                }
                // Only emptiness is checked here; the text is sent as typed, with no numeric
                // parsing.
                val inventory = findViewById<EditText>(R.id.edit_value).text.toString()
                if (inventory.isEmpty()) {
                    curActivity.toast("请输入校正库存")
                    return
                }
                // skuId and skuName come from the selected goods, which the check above guarantees
                // is not null.
                loadData._refreshData("inventory" to inventory, "skuId" to goods?.skuId, "skuName" to goods?.skuName)
            }
        }
    }

}
