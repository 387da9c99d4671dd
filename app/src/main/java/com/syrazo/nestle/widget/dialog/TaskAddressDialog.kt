/*
 * Runs the sign-up flow for a display task as a bottom-anchored dialog that gathers a shipping
 * address. A caller passes task data to checkAndSubmit, which either shows an agreement, opens
 * TaskSignUpActivity, or fires the eligibility check request. A passed check either submits
 * straight away (no material to ship) or loads saved addresses, and only that load's callbacks
 * make the dialog visible. The confirm button validates the form and sends the final submission,
 * whose success alert refreshes the task list or finishes the host activity. Task identifiers and
 * the chosen area are held in fields so that later callbacks can reuse them.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.entity.TaskListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.task.TaskCenterActivity
import com.syrazo.nestle.ui.task.TaskSignUpActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.kotlin.Intents
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callers never see the dialog right after construction; it appears only once the address request
 * finishes, so they drive it through checkAndSubmit.
 */
class TaskAddressDialog(val curActivity: BaseActivity) : BaseDialog(curActivity), View.OnClickListener {


    /**
     * The three requests chain in this order: checkData, then either submitData directly or
     * addressData followed by a user-confirmed submitData.
     */
    private lateinit var checkData: LoadData<Boolean>
    private lateinit var addressData: LoadData<AddressListEntity>
    private lateinit var submitData: LoadData<Void>

    private var areaDialog: AddressSelectDialog? = null

    /**
     * Set by checkAndSubmit and read later when submitData fires, so a submission always carries
     * the most recently checked task.
     */
    private var displayActivityId: String? = null
    private var displayActivityName: String? = null
    private var agreementId: String? = null
    private var agreementContent: String? = null

    /**
     * True only when hasMaterial is exactly "NO"; a null or any other value keeps the address
     * step.
     */
    private var hasNoMaterial: Boolean = false

    /**
     * Province, city and district codes and names have three writers: the first saved address, an
     * address picked in AddressActivity, and the area selector. Whichever ran last is what gets
     * submitted.
     */
    private var areaCode1: String? = null
    private var areaCode2: String? = null
    private var areaCode3: String? = null
    private var areaName1: String? = null
    private var areaName2: String? = null
    private var areaName3: String? = null

    /**
     * The layout must be set before initView, because initView looks up its click targets by id.
     */
    init {
        setContentView(R.layout.dialog_task_address)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)
        initView()
        initRequest()
    }


    private fun initRequest() {
        addressData = LoadData(Api.AddressList, curActivity)
        addressData._setOnLoadingListener(object : SimpleProgressRequestListener<AddressListEntity>(curActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressListEntity>) {
                // Only the first saved address prefills the form; a null or empty list leaves the
                // fields blank, but the dialog still opens.
                result.data?.listData?.let {_item ->
                       _item.firstOrNull()?.let { item ->
                           areaCode1 = item.areaCode1
                           areaCode2 = item.areaCode2
                           areaCode3 = item.areaCode3
                           areaName1 = item.areaName1
                           areaName2 = item.areaName2
                           areaName3 = item.areaName3

                           findViewById<EditText>(R.id.edit_name).setText(item.contact)
                           findViewById<EditText>(R.id.edit_phone).setText(item.phone)
                           findViewById<TextView>(R.id.tv_area).setText(item.areaNames)
                           findViewById<EditText>(R.id.edit_address).setText(item.address)
                       }
                }
                // This is where the dialog becomes visible after a passed check.
                show()
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<AddressListEntity>?, b: Boolean, s: String?) {
                super.onLoadError(api, request, result, b, s)
                // A failed address load still opens the dialog, so the user can enter an address
                // by hand.
                show()
            }

        })


        checkData = LoadData(Api.DisplayCheckSubmit, curActivity)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<Boolean>(curActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Boolean>) {

                // Only an exact true passes; a null result is treated like a refusal and shows the
                // warning alert.
                if (result.data == true) {
                    // With no material to ship, only the agreement and activity fields are
                    // submitted and the dialog never shows. Otherwise the address load follows,
                    // and it opens the dialog.
                    if (hasNoMaterial) {
                        submitData._refreshData(
                            "agreementContent" to agreementContent,
                            "agreementId" to agreementId,
                            "displayActivityId" to displayActivityId,
                            "displayActivityName" to displayActivityName
                        )
                    } else {
                        addressData._refreshData()
                    }
                } else {
                    DialogUtils.showAlertDialog(curActivity, R.drawable.ic_dialog_status_warn, "报名提示", "很抱歉~您还未满足报名条件，请先阅读报名说明，达成相应报名条件再申请报名哦~")
                }
            }
        })

        submitData = LoadData(Api.DisplaySubmit, curActivity)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

                // When the success alert closes, a TaskCenterActivity host gets callback code 0 to
                // refresh its list. Any other host returns RESULT_OK and finishes.
                DialogUtils.showAlertDialog(curActivity, R.drawable.ic_dialog_status_ok, "报名提交成功", "恭喜您报名提交成功，请静等审核吧~", 0, false, null, null) {
                    if (curActivity is TaskCenterActivity) {
                        _callBackListener.callBack(0, "刷新列表")
                    } else {
                        curActivity.setResult(Activity.RESULT_OK)
                        curActivity.finish()
                    }
                }
            }
        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }

            R.id.tv_select -> {
                // Opens the address list for picking. A returned item overwrites the area fields
                // and form text in the same way as the prefill.
                _Activitys.startActivityForResult(curActivity as FragmentActivity, Intent(curActivity, AddressActivity::class.java)
                        .putExtra("ASDA", 1)) { _, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {

                        // The safe cast yields null for a missing or differently typed extra, and
                        // the form is left unchanged.
                        val item = data.getSerializableExtra("SFSAFAFS") as? AddressListEntity.Item?

                        if (item != null) {
                            areaCode1 = item.areaCode1
                            areaCode2 = item.areaCode2
                            areaCode3 = item.areaCode3
                            areaName1 = item.areaName1
                            areaName2 = item.areaName2
                            areaName3 = item.areaName3

                            findViewById<EditText>(R.id.edit_name).setText(item.contact)
                            findViewById<EditText>(R.id.edit_phone).setText(item.phone)
                            findViewById<TextView>(R.id.tv_area).setText(item.areaNames)
                            findViewById<EditText>(R.id.edit_address).setText(item.address)
                        }
                    }
                }
            }

            R.id.tv_area -> {
                // The selector is created once and reused, so later taps keep the same listener.
                if (areaDialog == null) {
                    areaDialog = AddressSelectDialog(curActivity, true)
                    areaDialog!!.setListener(object : AddressSelectDialog.CallbackListener {
                        override fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String, areaId: String, areaName: String) {

                            areaCode1 = provinceId
                            areaCode2 = cityId
                            areaCode3 = areaId
                            areaName1 = provinceName
                            areaName2 = cityName
                            areaName3 = areaName

                            // For example, picked names A, B and C display as "A B C".
                            findViewById<TextView>(R.id.tv_area).setText(provinceName + " " + cityName + " " + areaName)
                        }

                    })
                }
                areaDialog!!.showSelect()
            }

            R.id.tv_confirm -> {

                // Checks run in order, and the first empty field shows a toast and stops. Text is
                // not trimmed, so input made only of spaces passes.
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

                // Only the province code is checked, so city and district values may still be null
                // when sent.
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择省市区")
                    return
                }

                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                if (address.isEmpty()) {
                    showToast("请输入正确的完整的收货地址")
                    return
                }

                // The note is optional and may be sent empty.
                val note = findViewById<EditText>(R.id.edit_note).text.toString()

                submitData._refreshData(
                    "address" to address,
                    "city" to areaName2,
                    "cityCode" to areaCode2,
                    "contact" to name,
                    "displayActivityId" to displayActivityId,
                    "displayActivityName" to displayActivityName,
                    "district" to areaName3,
                    "districtCode" to areaCode3,
                    "phone" to phone,
                    "province" to areaName1,
                    "provinceCode" to areaCode1,
                    "remark" to note
                )

                // Dismissed as soon as the request is started. The success handling uses
                // curActivity, not the dialog.
                dismiss()
            }
        }
    }

    /**
     * Entry point for detailed task data. There are three branches: an unsigned agreement; a
     * threshold that is not "NONE" while the host is not TaskSignUpActivity, which opens that
     * activity with request code 11; or otherwise the eligibility check. Inside TaskSignUpActivity
     * the check therefore runs even when a threshold exists.
     */
    fun checkAndSubmit(data: TaskInfoEntity) {

        displayActivityId = data.id
        displayActivityName = data.name
        agreementId = data.agreementId
        agreementContent = data.agreementContent
        hasNoMaterial = data.hasMaterial == "NO"

        // Both flags must match exactly, so a null signOrNot or hasBeenSign skips the agreement.
        if (data.signOrNot == true && data.hasBeenSign == false) {
            // 需要签署协议
            DialogUtils.showTaskAgreement(curActivity, data.agreementTitle, data.id) {

                // The flag is updated on the caller's object so that a later call moves on to the
                // next branch. No check request is sent in this branch.
                data.hasBeenSign = true

                if (curActivity is TaskCenterActivity) {
                    _callBackListener.callBack(0, "刷新列表")
                } else {
                    curActivity.setResult(Activity.RESULT_OK)
                    curActivity.finish()
                }
            }

        } else if (curActivity !is TaskSignUpActivity && data.thresholdType != "NONE") {
            // 需要判断资质
            Intents.internalStartActivityForResult(curActivity, TaskSignUpActivity::class.java, 11, arrayOf<Pair<String, Any?>>("EXTRA-ID" to data.id))

        } else {
            // 校验报名条件

            val jsonArray = JSONArray()
            // Each activity good becomes one object with goodsId and tradeType. A null list sends
            // an empty array.
            data.activityGoods?.forEach { item ->
                val jsonObject = JSONObject()
                jsonObject.put("goodsId", item.goodsId)
                jsonObject.put("tradeType", item.tradeType)
                jsonArray.put(jsonObject)
            }

            // With no current store, shopId is sent as null.
            val store = UserInfoManager.getStore()

            checkData._refreshData(
                "count" to data.count,
                "displayActivityId" to data.id,
                "endTime" to data.endTime,
                "shopId" to store?.id,
                "startTime" to data.startTime,
                "goods" to jsonArray
            )
        }
    }

    /**
     * List-item variant with a different branch order. A threshold of exactly "NONE" runs the
     * eligibility check. Any other value, including null, opens TaskSignUpActivity with request
     * code 22 whatever the host is.
     */
    fun checkAndSubmit(data: TaskListEntity.Item) {

        displayActivityId = data.id
        displayActivityName = data.name
        agreementId = data.agreementId
        agreementContent = data.agreementContent
        hasNoMaterial = data.hasMaterial == "NO"

        if (data.signOrNot == true && data.hasBeenSign == false) {
            // 需要签署协议
            DialogUtils.showTaskAgreement(curActivity, data.agreementTitle, data.id) {

                // As in the other overload, the local sign flag is set so that a repeat call skips
                // the agreement.
                data.hasBeenSign = true

                if (curActivity is TaskCenterActivity) {
                    _callBackListener.callBack(0, "刷新列表")
                } else {
                    curActivity.setResult(Activity.RESULT_OK)
                    curActivity.finish()
                }
            }

        } else if (data.thresholdType == "NONE") {
            // 校验报名条件

            val jsonArray = JSONArray()
            // Builds the same goods array as the detail variant.
            data.activityGoods?.forEach { item ->
                val jsonObject = JSONObject()
                jsonObject.put("goodsId", item.goodsId)
                jsonObject.put("tradeType", item.tradeType)
                jsonArray.put(jsonObject)
            }

            val store = UserInfoManager.getStore()

            checkData._refreshData(
                "count" to data.count,
                "displayActivityId" to data.id,
                "endTime" to data.endTime,
                "shopId" to store?.id,
                "startTime" to data.startTime,
                "goods" to jsonArray
            )

        } else {

            // Request code 22 lets the host tell this launch apart from code 11 in the detail
            // variant.
            Intents.internalStartActivityForResult(curActivity, TaskSignUpActivity::class.java, 22, arrayOf<Pair<String, Any?>>("EXTRA-ID" to data.id))
        }
    }

}
