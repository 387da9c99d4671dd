/*
 * Edits one staff record identified by the id passed in the launching intent. initRequest sets up
 * two loaders and starts the first one. The first fetches the record and hands it to initData,
 * which fills the form and sets the status toggle by simulating a click. The second submits the
 * edited form; on completion it shows the server message, returns RESULT_OK and closes. onClick
 * keeps the two status toggles exclusive, validates the fields and sends the save, asking for
 * confirmation first when the status is 0.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StaffInfoEntity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.melvozo.business.R
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class StaffEditActivity : BaseActivity() {

    /**
     * Staff id from the "EXTRA-ID" extra; the !! in onCreate throws if the launching intent lacks
     * it.
     */
    private lateinit var id: String
    private lateinit var saveData: LoadData<TestEntity>
    private lateinit var loadData: LoadData<StaffInfoEntity>
    /**
     * Stays null until the info request completes, so a save made before then sends a null "pwd".
     */
    private var lastData: StaffInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_edit)
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        this.saveData = LoadData(Api.StaffEdit, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        loadData = LoadData(Api.StaffInfo, this)
        this.loadData._setOnLoadingListener(object : LoadingHelper<StaffInfoEntity>(findViewById<View>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffInfoEntity>) {
                initData(result.data)
            }
        })
        // Starts the fetch immediately; its completion is the only caller of initData.
        loadData._refreshData("id" to id)
    }

    /**
     * performClick goes through onClick, so the fetched status sets the toggles and tv_hint
     * exactly as a tap would. Status 1 selects tv_open and hides the hint; any other value, such
     * as 2, selects tv_close and shows it.
     */
    internal fun initData(data: StaffInfoEntity) {
        lastData = data
        findViewById<EditText>(R.id.edit_name)!!.setText(data.realName)
        findViewById<EditText>(R.id.edit_phone)!!.setText(data.phone)
        if (data.status == 1) {
            findViewById<_TextView>(R.id.tv_open)!!.performClick()
        } else {
            findViewById<_TextView>(R.id.tv_close)!!.performClick()
        }
        findViewById<EditText>(R.id.edit_code)!!.setText(data.thirdPartyCode)
        findViewById<EditText>(R.id.edit_ratio)!!.setText(data.royaltyRate)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_open)!!.setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_close)!!.setOnClickListener(this)
        Utils.checkSubmit(findViewById<TextView>(R.id.tv_confirm)!!, findViewById<EditText>(R.id.edit_name)!!, findViewById<EditText>(R.id.edit_phone)!!)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> finish()
            // Selecting one toggle clears the other, so at most one is selected; tv_hint is
            // visible only while tv_close is selected.
            R.id.tv_open -> {
                findViewById<_TextView>(R.id.tv_open)!!.isSelected = true
                findViewById<_TextView>(R.id.tv_close)!!.isSelected = false
                findViewById<TextView>(R.id.tv_hint)!!.visibility = View.GONE
            }
            R.id.tv_close -> {
                findViewById<_TextView>(R.id.tv_open)!!.isSelected = false
                findViewById<_TextView>(R.id.tv_close)!!.isSelected = true
                findViewById<TextView>(R.id.tv_hint)!!.visibility = View.VISIBLE
            }
            R.id.tv_confirm -> {
                // Each check toasts and returns early, so the first blank field among name, phone
                // and ratio stops the save.
                val name = findViewById<EditText>(R.id.edit_name)!!.getText().toString()
                if(name.isBlank()) {
                    showToast("请输入员工姓名")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone)!!.getText().toString()
                if(phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                val ratio = findViewById<EditText>(R.id.edit_ratio)!!.getText().toString()
                if(ratio.isBlank()) {
                    showToast("请输入分润比例")
                    return
                }
                // If neither toggle is selected, which can happen before the fetch completes or a
                // toggle is tapped, the else branch blocks the save.
                val status: Int
                if (findViewById<_TextView>(R.id.tv_open)!!.isSelected) {
                    status = 1
                } else if (findViewById<_TextView>(R.id.tv_close)!!.isSelected) {
                    status = 0
                } else {
                    showToast("请选择在职或者离职")
                    return
                }
                // The third-party code is not checked and may be sent blank.
                val code = findViewById<EditText>(R.id.edit_code)!!.getText().toString()
                // Marking a staff member as resigned needs confirmation first
                if (status == 0) {
                    // The request is sent only from the dialog callback, so nothing is saved
                    // unless the user confirms; the payload matches the other branch.
                    DialogUtils.showAlertDialog2(this, "员工离职账号将不能恢复，同时会员将解绑请谨慎操作") {
                        saveData._refreshData(
                            "id" to id,
                            "realName" to name,
                            "thirdPartyCode" to code,
                            "phone" to phone,
                            "royaltyRate" to ratio,
                            "status" to status,
                            "pwd" to lastData?.pwdPlain
                        )
                    }
                } else {
                    // Status 1 is saved at once, without a dialog.
                    saveData._refreshData(
                        "id" to id,
                        "realName" to name,
                        "thirdPartyCode" to code,
                        "phone" to phone,
                        "royaltyRate" to ratio,
                        "status" to status,
                        "pwd" to lastData?.pwdPlain
                    )
                }
            }
        }
    }
}
