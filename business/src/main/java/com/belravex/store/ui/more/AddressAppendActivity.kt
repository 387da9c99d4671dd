/*
 * Lets the user add a new delivery address or edit an existing one, then sends it to the server.
 * onCreate reads an optional item from the intent, initView fills the form and sets up the area
 * picker and click handlers, and initRequest builds the two request loaders. Whether item is null
 * decides the mode: it picks the title, which fields are prefilled, and whether saving sends the
 * update or the create request. When either request completes, the activity shows the server
 * message, returns RESULT_OK and closes.
 */
package com.belravex.store.ui.more

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.widget.dialog.SelectAreaDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class AddressAppendActivity : BaseActivity() {

    /**
     * Null in add mode and set in edit mode; onClick reads it again to choose between updateData
     * and createData.
     */
    private var item: AddressListEntity.Item? = null
    private lateinit var createData: LoadData<Void>
    private lateinit var updateData: LoadData<Void>
    /**
     * The three region ids start from the edited item and are replaced by each pick in the area
     * dialog; in add mode they stay null until the user picks.
     */
    private var provinceId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null
    private lateinit var selectDialog: SelectAreaDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        // The cast is nullable, so a missing "data" extra leaves item null and the screen opens in
        // add mode.
        item = intent?.getSerializableExtra("data") as AddressListEntity.Item?
        initView()
        // Runs after initView, but both loaders only fire from a save click, so they exist before
        // they can be used.
        initRequest()
    }

    private fun initRequest() {
        updateData = LoadData(Api.UpdateAddress, this)
        // The same handler is used for update and create: show the server message, report
        // RESULT_OK to the caller and close, so the caller can reload its list.
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@AddressAppendActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }
        })
        createData = LoadData(Api.AppendAddress, this)
        createData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@AddressAppendActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        selectDialog = SelectAreaDialog(this)
        selectDialog.setListener(object : SelectAreaDialog.CallbackListener {
            // Only the ids are stored for the request; the names are joined with spaces just for
            // display.
            override fun callback(
                provinceId: String?,
                provinceName: String?,
                cityId: String?,
                cityName: String?,
                areaId: String,
                areaName: String
            ) {
                this@AddressAppendActivity.provinceId = provinceId
                this@AddressAppendActivity.cityId = cityId
                this@AddressAppendActivity.areaId = areaId
                findViewById<TextView>(R.id.tv_address).text = "$provinceName $cityName $areaName"
            }
        })
        // The activity handles these clicks itself in onClick, which dispatches on the view id.
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_default).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        if (item != null) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "编辑收货地址"
            findViewById<EditText>(R.id.edit_name).setText(item!!.name)
            findViewById<EditText>(R.id.edit_phone).setText(item!!.phone)
            findViewById<EditText>(R.id.edit_address).setText(item!!.address)
            findViewById<TextView>(R.id.tv_address).text = "${item!!.provinceName} ${item!!.municipalityName} ${item!!.districtName}"
            // Seeds the ids from the item so an edit saved without reopening the picker still
            // sends the item's current region.
            provinceId = item!!.province
            cityId = item!!.municipality
            areaId = item!!.district
            // The item marks its default address with the string "1", and the toggle's selected
            // state holds that flag until save.
            findViewById<_TextView>(R.id.tv_default).isSelected = item!!.isDefault == "1"
        } else {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "新增收货地址"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_titleBar_right -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isBlank()) {
                    showToast("请输入收货人姓名")
                    return
                }
                // The name is checked after trimming, so it needs at least two characters: "A" is
                // rejected and "Al" passes.
                if (name.trim().length <= 1) {
                    showToast("请填写正确的收货人姓名")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isBlank()) {
                    showToast("请输入收货人手机号")
                    return
                }
                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                if (address.isBlank()) {
                    showToast("请输入详细地址")
                    return
                }
                // The address needs at least seven characters after trimming, so "123456" is
                // rejected and "1234567" passes.
                if (address.trim().length < 7) {
                    showToast("详情地址必须超过6个字符")
                    return
                }
                if (item != null) {
                    // Edit mode sends the item's id along with trimmed name and address; isDefault
                    // is sent as 1 when the toggle is selected and 2 otherwise.
                    updateData._refreshData(
                        "id" to item!!.id,
                        "name" to name.trim(),
                        "phone" to phone,
                        "province" to provinceId,
                        "municipality" to cityId,
                        "district" to areaId,
                        "address" to address.trim(),
                        "isDefault" to if (findViewById<_TextView>(R.id.tv_default).isSelected) 1 else 2
                    )
                } else {
                    // In add mode there is no id, and name and address are sent as typed, without
                    // trimming.
                    createData._refreshData(
                        "name" to name,
                        "phone" to phone,
                        "province" to provinceId,
                        "municipality" to cityId,
                        "district" to areaId,
                        "address" to address,
                        "isDefault" to if (findViewById<_TextView>(R.id.tv_default).isSelected) 1 else 2
                    )
                }
            }
            com.melvozo.business.R.id.tv_default -> {
                // Clicking only flips the selected state; nothing is sent until save, where that
                // state becomes isDefault.
                findViewById<_TextView>(R.id.tv_default).isSelected = !findViewById<_TextView>(R.id.tv_default).isSelected
            }
            com.melvozo.business.R.id.tv_address -> {
                // The dialog is built once in initView, and its callback fills in the ids and the
                // address text.
                selectDialog.show()
            }
        }
    }
}
