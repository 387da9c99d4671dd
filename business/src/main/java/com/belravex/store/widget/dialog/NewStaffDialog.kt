/*
 * Bottom dialog that creates a new staff member or edits an existing one, depending on whether
 * show(data) receives null. show fills or resets the form and locks the person type when editing.
 * Submit validates the name, the selected type, the rate and, when creating, the password. It then
 * sends the data through appendData or updateData, which initRequest builds at the end of init.
 * Both requests finish the same way: they toast the server message, dismiss the dialog and call
 * the optional listener.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.user.StaffListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * 添加员工
 */
class NewStaffDialog(private val activity: BaseActivity) : BaseDialog(activity) {

    /**
     * The staff member being edited; null means create mode and also decides which request submit
     * uses.
     */
    private var data: StaffListEntity.Staff? = null

    private lateinit var appendData: LoadData<Void>
    private lateinit var updateData: LoadData<Void>

    private var listener: OnListener? = null

    init {
        setContentView(R.layout.dialog_append_staff)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)

        // Radio changes swap the visible rate section; because show() calls check(), this listener
        // also sets the section whenever the form is preset.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                com.melvozo.business.R.id.rb_staff -> {
                    findViewById<LinearLayout>(R.id.layout_staff).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_other).visibility = View.GONE
                }
                com.melvozo.business.R.id.rb_other -> {
                    findViewById<LinearLayout>(R.id.layout_staff).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_other).visibility = View.VISIBLE
                }
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val name = findViewById<EditText>(R.id.edit_name).text.toString()
            if (name.isBlank()) {
                baseActivity.showToast("请输入姓名")
                return@setOnClickListener
            }
            // The checked button picks the rate field, the request parameter name and the type
            // code; rb_other gives ("text of edit_otherRate", "raisePriceRate", "4"). With no
            // button checked, the submit stops after a toast.
            val (rate, paramName, type) = when(findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
                com.melvozo.business.R.id.rb_staff -> Triple( findViewById<EditText>(R.id.edit_staffRate).text.toString(), "royaltyRate", "3")
                com.melvozo.business.R.id.rb_other -> Triple( findViewById<EditText>(R.id.edit_otherRate).text.toString(), "raisePriceRate", "4")
                else -> {
                    baseActivity.showToast("请选择人员类型")
                    return@setOnClickListener
                }
            }
            if (rate.isBlank()) {
                baseActivity.showToast("请输入比例")
                return@setOnClickListener
            }

            // The password is a nullable var so that edit mode can replace a blank entry with
            // null.
            var pwd: String? = findViewById<EditText>(R.id.edit_pwd).text.toString()

            // A password is required only when creating, and edits may leave it empty.
            if (data == null) {
                if (pwd.isNullOrBlank()) {
                    baseActivity.showToast("请输入登录密码")
                    return@setOnClickListener
                }
                appendData._refreshData(
                    "name" to name,
                    "password" to pwd,
                    paramName to rate,
                    "type" to type
                )
            } else {
                // In edit mode a blank password field is sent as null rather than as the blank
                // text.
                if (pwd.isNullOrBlank()) pwd = null
                updateData._refreshData(
                    "id" to data!!.id,
                    "name" to name,
                    "password" to pwd,
                    paramName to rate,
                    "type" to type
                )
            }
        }

        // appendData and updateData are lateinit and are only assigned in initRequest, so init
        // must finish by calling it.
        initRequest()
    }

    /**
     * Both requests use the same completion handling, and SimpleProgressRequestListener is built
     * with the activity passed in.
     */
    private fun initRequest() {
        appendData = LoadData(Api.AppendStaff, activity)
        appendData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                baseActivity.showToast(result.message)
                dismiss()
                listener?.onSuccess()
            }
        })
        updateData = LoadData(Api.UpdateStaff, activity)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                baseActivity.showToast(result.message)
                dismiss()
                listener?.onSuccess()
            }
        })
    }

    /**
     * This must be used instead of plain show() so the form and data match the chosen mode before
     * the dialog appears.
     */
    fun show(data: StaffListEntity.Staff?) {
        this.data = data

        if (data == null) {
            findViewById<TextView>(R.id.tv_title).text = "新建"
            findViewById<EditText>(R.id.edit_name).setText("")
            // Create mode resets the type to rb_staff and re-enables both buttons, because an
            // earlier edit may have disabled one of them.
            findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.rb_staff)
            findViewById<EditText>(R.id.edit_staffRate).setText("")
            findViewById<EditText>(R.id.edit_otherRate).setText("")
            findViewById<EditText>(R.id.edit_pwd).setText("")
            findViewById<RadioButton>(R.id.rb_other).isEnabled = true
            findViewById<RadioButton>(R.id.rb_staff).isEnabled = true
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑"
            findViewById<EditText>(R.id.edit_name).setText(data.name)
            // Type "3" locks the form to rb_staff and "4" to rb_other by disabling the other
            // button. Any other type keeps the radio selection and enabled flags left from the
            // previous show.
            when(data.type ?: "") {
                "3" -> {
                    findViewById<EditText>(R.id.edit_staffRate).setText(data.royaltyRate)
                    findViewById<EditText>(R.id.edit_otherRate).setText("")
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.rb_staff)
                    findViewById<RadioButton>(R.id.rb_other).isEnabled = false
                }
                "4" -> {
                    findViewById<EditText>(R.id.edit_staffRate).setText("")
                    findViewById<EditText>(R.id.edit_otherRate).setText(data.raisePriceRate)
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.rb_other)
                    findViewById<RadioButton>(R.id.rb_staff).isEnabled = false
                }
                else -> {
                    findViewById<EditText>(R.id.edit_staffRate).setText("")
                    findViewById<EditText>(R.id.edit_otherRate).setText("")
                }
            }
            // The password is always cleared, so an edit that leaves it blank sends null for it.
            findViewById<EditText>(R.id.edit_pwd).setText("")
        }

        show()
    }

    /**
     * Callback fired after either request completes, after the dialog has been dismissed.
     */
    interface OnListener {
        fun onSuccess()
    }

    fun setListener(listener: OnListener) {
        this.listener = listener
    }

    /**
     * This exposes the constructor activity as a BaseActivity for the showToast calls.
     */
    val baseActivity: BaseActivity
        get() = activity
}
