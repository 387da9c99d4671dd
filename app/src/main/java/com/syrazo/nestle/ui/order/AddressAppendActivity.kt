/*
 * Lets the user add a new delivery address or edit an existing one, then sends the form to the
 * server. onCreate reads an optional address id, wires the clicks and the area picker, and builds
 * three loaders. One loader prefills the form when an id was given. One parses clipboard text into
 * form fields. One submits the form, then returns RESULT_OK and closes the screen. The six area
 * fields are shared state: a loaded address, a parsed clipboard result or the picker dialog can
 * each overwrite them, and submit reads whichever wrote last.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressIdentifyEntity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.widget.dialog.AddressSelectDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems

/**
 * 添加/修改地址
 */
class AddressAppendActivity : BaseActivity() {

    /**
     * Null when no "EXTRA-ID" extra was passed. In that case nothing is loaded, and the submit
     * request carries a null id.
     */
    private var addressId: String? = null

    private lateinit var infoData: LoadData<AddressListEntity.Item>
    private lateinit var addData: LoadData<Void>
    private lateinit var identifyData: LoadData<AddressIdentifyEntity>
    /**
     * Codes and names for province, city and district. The submit check only tests areaCode1, so
     * all six fields are expected to be written together, as every writer here does.
     */
    var areaCode1: String? = null
    var areaCode2: String? = null
    var areaCode3: String? = null
    var areaName1: String? = null
    var areaName2: String? = null
    var areaName3: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        addressId = intent?.getStringExtra("EXTRA-ID")
        // initView must run first. It creates areaDialog, and the click handlers that reach the
        // loaders only fire after onCreate finishes.
        initView()
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData<AddressListEntity.Item>(Api.AddressInfo, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<AddressListEntity.Item>(this@AddressAppendActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressListEntity.Item>) {
                    initData(result.data)
                }
            })
        }
        // The existing address is fetched only in edit mode. Its result goes through initData into
        // the form.
        addressId?.let {
            infoData._refreshData("id" to it)
        }
        addData = LoadData<Void>(Api.AddressAdd, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@AddressAppendActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    // A successful save reports RESULT_OK to the calling screen before closing. A
                    // failed request leaves the form open for another try.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        identifyData = LoadData<AddressIdentifyEntity>(Api.IdentifyAddress, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<AddressIdentifyEntity>(this@AddressAppendActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressIdentifyEntity>) {
                    // A null result leaves the form untouched. Otherwise the parsed contact,
                    // phone, area and street overwrite whatever the user has typed.
                    result.data?.run {
                        findViewById<EditText>(R.id.edit_name).setText(contact)
                        findViewById<EditText>(R.id.edit_phone).setText(phone)
                        areaCode1 = provinceCode
                        areaCode2 = cityCode
                        areaCode3 = districtCode
                        areaName1 = province
                        areaName2 = city
                        areaName3 = district
                        findViewById<TextView>(R.id.tv_area).setText(province + "-" + city + "-" + district)
                        findViewById<EditText>(R.id.edit_address).setText(address)
                    }
                }
            })
        }
    }

    /**
     * Copies a loaded address into the fields and the area state, in the same way as the clipboard
     * result. Null data is ignored.
     */
    internal fun initData(data: AddressListEntity.Item?) {
        data?.run {
            findViewById<EditText>(R.id.edit_name).setText(contact)
            findViewById<EditText>(R.id.edit_phone).setText(phone)
            // The qualified receiver is needed because inside run the bare names resolve to the
            // item's own area fields.
            this@AddressAppendActivity.areaCode1 = areaCode1
            this@AddressAppendActivity.areaCode2 = areaCode2
            this@AddressAppendActivity.areaCode3 = areaCode3
            this@AddressAppendActivity.areaName1 = areaName1
            this@AddressAppendActivity.areaName2 = areaName2
            this@AddressAppendActivity.areaName3 = areaName3
            findViewById<TextView>(R.id.tv_area).setText(areaName1 + "-" + areaName2 + "-" + areaName3)
            findViewById<EditText>(R.id.edit_address).setText(address)
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // The picker's callback writes all six area fields at once. For example, choosing province
        // P, city C and district D shows "P-C-D" in tv_area.
        areaDialog = AddressSelectDialog(this)
        areaDialog.setListener(object: AddressSelectDialog.CallbackListener {
            override fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String, areaId: String, areaName: String) {
                areaCode1 = provinceId
                areaCode2 = cityId
                areaCode3 = areaId
                areaName1 = provinceName
                areaName2 = cityName
                areaName3 = areaName
                findViewById<TextView>(R.id.tv_area).setText(String.format("%s-%s-%s", provinceName, cityName, areaName))
            }
        })
    }

    private lateinit var areaDialog: AddressSelectDialog
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_check -> {
                // The clipboard text is put into edit_message and then read back. The request
                // therefore sends exactly what the user now sees in that box.
                findViewById<EditText>(R.id.edit_message).setText(_Systems.getLastCopyText(this))
                val content = findViewById<EditText>(R.id.edit_message).text.toString()
                identifyData._refreshData("content" to content)
            }
            // Opens the province, city and district picker. Its result arrives through the
            // callback set up in initView.
            R.id.tv_area -> areaDialog.showSelect()
            R.id.tv_submit -> {
                // Fields are checked in a fixed order: name, phone, area, address. The first empty
                // one shows its toast and stops the submit, so at most one message appears per
                // tap.
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isEmpty()) {
                    showToast("请输入收货人")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入收货电话")
                    return
                }
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择省、市、区")
                    return
                }
                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                if (address.isEmpty()) {
                    showToast("请输入详细地址")
                    return
                }
                // The same request serves both add and edit, told apart only by "id". The area
                // names are sent separately and also joined as "province-city-district". isDefault
                // is always "0", and shopId is the stored shop's id, or null if no shop is stored.
                addData._refreshData(
                        "id" to addressId, "contact" to name,
                        "phone" to phone,
                        "areaCode1" to areaCode1,
                        "areaCode2" to areaCode2,
                        "areaCode3" to areaCode3,
                        "areaName1" to areaName1,
                        "areaName2" to areaName2,
                        "areaName3" to areaName3,
                        "areaNames" to (areaName1 + "-" + areaName2 + "-" + areaName3),
                        "address" to address,
                        "isDefault" to "0",
                        "shopId" to UserInfoManager.getStore()?.id,
                )
            }
        }
    }

}
