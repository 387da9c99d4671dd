/*
 * Collects a new sub-account's type, name, phone, profit share ratio and password, plus an
 * optional third-party code. It then submits them through a LoadData request on Api.StaffEdit.
 * onCreate first runs initView, which registers this activity as the click listener and hands the
 * confirm button and five required inputs to Utils.checkSubmit. It then runs initRequest, which
 * creates the request. Both finish before any click can happen, so loadData is always set when
 * confirm runs. onClick keeps the two type options exclusive and validates each field before
 * sending.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.widget.view._TextView

/**
 * 子帐号管理：添加子帐号
 */
class StaffAppendActivity : BaseActivity() {

    /**
     * Typed with Void, so this screen reads no entity back. Responses go to the listener set in
     * initRequest.
     */
    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_add)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.StaffEdit, this)
        loadData._setOnLoadingListener(StaffEditLoadingListener(this))
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_staff).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_person).setOnClickListener(this)

        val btnView = findViewById<TextView>(R.id.tv_confirm)
        val nameView = findViewById<EditText>(R.id.edit_name)
        val phoneView = findViewById<EditText>(R.id.edit_phone)
        val ratioView = findViewById<EditText>(R.id.edit_ratio)
        val pwdView = findViewById<EditText>(R.id.edit_pwd)
        val pwdView2 = findViewById<EditText>(R.id.edit_pwd2)
        // edit_code is left out here and is never checked in onClick, so it may be submitted
        // empty.
        Utils.checkSubmit(btnView, nameView, phoneView, ratioView, pwdView, pwdView2)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_staff -> {
                // Selecting one type clears the other, so at most one is selected after any click.
                findViewById<_TextView>(R.id.tv_staff).isSelected = true
                findViewById<_TextView>(R.id.tv_person).isSelected = false
            }
            R.id.tv_person -> {
                findViewById<_TextView>(R.id.tv_staff).isSelected = false
                findViewById<_TextView>(R.id.tv_person).isSelected = true
            }
            R.id.tv_confirm -> {
                // Staff maps to "1" and person maps to "2". With neither selected, the toast shows
                // and nothing is sent.
                val employeeType = if (findViewById<_TextView>(R.id.tv_staff).isSelected) {
                    "1"
                } else if (findViewById<_TextView>(R.id.tv_person).isSelected) {
                    "2"
                } else {
                    // onClick returns Unit, so this return exits early. Every later check uses the
                    // same early exit, so only the first failing field is reported.
                    return showToast("请选择员工类型")
                }
                val realName = findViewById<EditText>(R.id.edit_name).text.toString()
                if (realName.isEmpty()) return showToast("请输入真实姓名")
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) return showToast("请输入手机号")
                val royaltyRate = findViewById<EditText>(R.id.edit_ratio).text.toString()
                if (royaltyRate.isEmpty()) return showToast("请输入分润比例")
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isEmpty()) return showToast("请输入初始密码")
                // Utils.checkPwd decides validity. The message describes 6 to 10 characters with
                // upper case, lower case and digits.
                if (!Utils.checkPwd(pwd)) return showToast("密码6-10位，需要包含大小写字母+数字")
                val pwd2 = findViewById<EditText>(R.id.edit_pwd2).text.toString()
                // The confirmation must match exactly, and it is checked only after the first
                // password passes.
                if (pwd != pwd2) return showToast("输入的两次密码不一致")
                val thirdPartyCode = findViewById<EditText>(R.id.edit_code).text.toString()
                // Field texts are sent as typed, without trimming. status goes as the Int 1, while
                // every other value is a String.
                loadData._refreshData("employeeType" to employeeType,
                    "royaltyRate" to royaltyRate,
                    "phone" to phone,
                    "realName" to realName,
                    "thirdPartyCode" to thirdPartyCode,
                    "pwd" to pwd,
                    "status" to 1)
            }
            // Cancel closes the screen without sending anything.
            R.id.tv_cancel -> finish()
        }
    }
}
