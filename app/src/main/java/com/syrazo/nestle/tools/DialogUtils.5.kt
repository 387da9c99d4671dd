package com.syrazo.nestle.tools

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.kotlin.toast
import java.text.DecimalFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

object DialogUtils {

    private fun showSelectDayLambda73(dialog: BaseDialog, view: View) {
        dialog.dismiss()
    }

    private fun showSelectDayLambda74(
        calendar: Calendar,
        activity: Activity,
        month: Ref.IntRef,
        day: Ref.IntRef,
        callback: (Int, String, String) -> Unit,
        year: Ref.IntRef,
        dialog: BaseDialog,
        view: View
    ) {
        // A birthday in the future is rejected
        if (calendar.time > Calendar.getInstance().time) {
            activity.toast("宝宝这时候还没出生呢~")
            return
        }
        // Month and day are zero-padded to two digits, so 3 becomes "03" and 12 stays "12"; the
        // year is passed through as an Int.
        val monthText = if (month.element > 9) month.element.toString() else "0" + month.element
        val dayText = if (day.element > 9) day.element.toString() else "0" + day.element
        callback(year.element, monthText, dayText)
        dialog.dismiss()
    }

    fun showTopicDemo(activity: Activity, @DrawableRes resId: Int) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_topic_demo)
        dialog._setBackgroundColor(0)
        dialog.findViewById<ImageView>(R.id.iv_demo).setImageResource(resId)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showCheckHeight(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_check_height)
        dialog._setBackgroundColor(0)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showInputHeight(activity: Activity, callback: (value: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input_height)
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.BOTTOM)
        val tvValue: TextView = dialog.findViewById(R.id.tv_value)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val text = tvValue.text.toString()
            if (text.isEmpty()) {
                (activity).toast("请输入宝宝身高")
            } else {
                // The stored value always has one decimal place, e.g. "170" becomes "170.0" and
                // "12.5" stays "12.5".
                val temp = if (text.isBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(text))
                callback.invoke(temp)
                dialog.dismiss()
            }
        }

        // Keypad: at most three integer digits or one decimal digit
        val controller = View.OnClickListener {
            val temp = tvValue.text.toString()
            if (temp.contains(".")) {
                // Once a decimal point is present, any digit after it blocks further input, so
                // "12.5" accepts no more digits.
                if (temp.length - temp.lastIndexOf(".") - 1 >= 1) return@OnClickListener
            } else {
                // Without a point, three integer digits is the limit, so "170" takes no more
                // digits but can still take a point.
                if (temp.length >= 3) return@OnClickListener
            }
            when (it.id) {
                R.id.tv_0 -> tvValue.append("0")
                R.id.tv_1 -> tvValue.append("1")
                R.id.tv_2 -> tvValue.append("2")
                R.id.tv_3 -> tvValue.append("3")
                R.id.tv_4 -> tvValue.append("4")
                R.id.tv_5 -> tvValue.append("5")
                R.id.tv_6 -> tvValue.append("6")
                R.id.tv_7 -> tvValue.append("7")
                R.id.tv_8 -> tvValue.append("8")
                R.id.tv_9 -> tvValue.append("9")
            }
            val curr = tvValue.text.toString()
            // Reformatting with "0.#" drops leading zeros and a trailing ".0", e.g. "07" becomes
            // "7" and "12.0" becomes "12"; "0.0" is left as typed.
            if (curr != "0.0"){
                tvValue.text = DecimalFormat("0.#").format(_Doubles.toDouble(curr))
            }
        }
        dialog.findViewById<View>(R.id.tv_0).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_1).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_2).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_3).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_4).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_5).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_6).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_7).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_8).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_9).setOnClickListener(controller)
        dialog.findViewById<View>(R.id.tv_point).setOnClickListener { view ->
            val temp = tvValue.text.toString()
            // Only one decimal point is allowed; on an empty field this leaves just ".".
            if (temp.contains(".")) return@setOnClickListener
            tvValue.append(".")
        }
        dialog.findViewById<View>(R.id.tv_clear).setOnClickListener {
            tvValue.text = ""
        }

        dialog.show()
    }

    fun showRemoveAccount(activity: Activity, msg: String, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_account_remove)
        dialog._setBackgroundColor(0)
        dialog.findViewById<TextView>(R.id.tv_message).text = msg
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The callback runs before the dialog is dismissed.
            callback()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * @param title title
     * @param value 默认值
     * @param hint hint值
     */
    fun showInputNumberDialog(
        activity: Activity,
        title: String,
        value: String,
        hint: String,
        callback: (value: String) -> Unit
    ) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input_number)
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val tvConfirm: View = dialog.findViewById(R.id.tv_confirm)
        val editText: EditText = dialog.findViewById(R.id.edit_value)
        editText.addTextChangedListener(InputNumberTextWatcher(tvConfirm))
        // A value of "0" is shown as an empty field so the hint is visible instead.
        if (value == "0"){
            editText.setText("")
        }else{
            _EditTexts.setText(editText, value)
        }
        editText.hint = hint

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        tvConfirm.setOnClickListener {
            val text = editText.text.toString()
            if (text.isEmpty()) {
                activity.toast("请输入$title")
                return@setOnClickListener
            }
            // Non-numeric text or a number outside the Int range gives null here and is treated as
            // 0, so it is rejected along with zero and negatives.
            if ((text.toIntOrNull() ?: 0) <= 0) {
                activity.toast("只能输入正整数")
                return@setOnClickListener
            }
            // The raw text is passed on unchanged, so "007" is accepted and delivered as "007".
            callback(text)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showInputDialog(activity: Activity, title: String, maxLength: Int, hint: String, callback: (value: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input)
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val tvConfirm: View = dialog.findViewById(R.id.tv_confirm)
        val editText: EditText = dialog.findViewById(R.id.edit_value)
        editText.addTextChangedListener(InputTextWatcher(tvConfirm))
        editText.hint = hint

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        tvConfirm.setOnClickListener {
            val text = editText.text.toString()
            if (text.isEmpty()) {
                activity.toast("请输入$title")
                return@setOnClickListener
            }

            // A maxLength of zero or less turns the length check off; length counts UTF-16 chars.
            if (maxLength > 0 && text.length > maxLength) {
                activity.toast("数字人姓名不能超过${maxLength}个字符")
                return@setOnClickListener
            }
            callback(text)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun getSignAgreement(
        activity: BaseActivity,
        list: List<AgreementUpdateEntity>,
        callback: () -> Unit = {},
    ): Dialog {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_agreement_sign)
        dialog._setBackgroundColor(0)
        // Back press and outside taps cannot close this dialog; it closes only through the confirm
        // or cancel buttons.
        dialog.setCancelable(false)
        val adapter = SignAgreementAdapter(list, activity)
        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Confirm succeeds only when every item in the adapter is signed; otherwise the toast
            // lists the names of the unsigned ones.
            val unChecked = adapter.listData.filter { !it.isSign }
            if (unChecked.isNotEmpty()) {
                activity.showToast("您有:[${unChecked.joinToString(",") { it.agreementName }}]未确认签约，请先查看并确认")
                return@setOnClickListener
            }
            // The dialog is dismissed before the callback runs.
            dialog.dismiss()
            callback()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            // Declining the agreements exits the whole app, not just the dialog.
            dialog.dismiss()
            SystemExitManager.exitSystem()
        }
        // The dialog is returned without being shown, so the caller must call show().
        return dialog
    }

    fun showPriceChangeDialog(activity: Activity, callback: (index: Int, value: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_price_change)
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.BOTTOM)
        // The extra hint is shown only when the host is GoodsDetailActivity.
        if (activity is GoodsDetailActivity) {
            dialog.findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
        }
        val tvRatio: TextView = dialog.findViewById(R.id.tv_ratio)
        val tvValue: TextView = dialog.findViewById(R.id.tv_value)
        val tvName: TextView = dialog.findViewById(R.id.tv_name)
        val editText: EditText = dialog.findViewById(R.id.edit_value)
        val tvUnit: TextView = dialog.findViewById(R.id.tv_unit)

        tvRatio.setOnClickListener {
            showPriceChangeDialogLambda93(tvRatio, tvValue, tvName, editText, tvUnit, it)
        }
        tvValue.setOnClickListener {
            showPriceChangeDialogLambda94(tvRatio, tvValue, tvName, editText, tvUnit, it)
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            showPriceChangeDialogLambda95(dialog, it)
        }

        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            showPriceChangeDialogLambda96(editText, activity, tvRatio, callback, tvValue, dialog, it)
        }
        // Clicking tvRatio before show() runs its handler once, so the dialog opens in the same
        // state as after a tap on it.
        tvRatio.performClick()
        dialog.show()
    }
}
