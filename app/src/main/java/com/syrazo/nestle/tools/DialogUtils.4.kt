package com.syrazo.nestle.tools

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.ui.user.AccountSwitchActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.syrazo.nestle.widget.dialog.AfterLogisticsUploadDialog
import com.zhusx.core.widget.view._PickerLayoutManager
import com.zhusx.kotlin.Intents
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.min

object DialogUtils {

    fun showOrderCoupon(activity: Activity, data: OrderPreviewEntity?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_order_coupon)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            CouponAdapter(data?.couponList)
        dialog.findViewById<TextView>(R.id.tv_total).text = "-¥${data?.discountCoupon}"
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    fun showAfterWay(activity: Activity, orderStatus: String?, callback: (position: Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_after_way)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }

        val layout1 = dialog.findViewById<View>(R.id.layout_1)
        val layout2 = dialog.findViewById<View>(R.id.layout_2)

        // layout1 and layout2 act as a pair: selecting one clears the other.
        layout1.setOnClickListener {
            layout1.isSelected = true
            layout2.isSelected = false
        }


        layout2.setOnClickListener {
            layout2.isSelected = true
            layout1.isSelected = false
        }


        // Neither option starts selected, so submitting without a choice only closes the dialog
        // and the callback never fires.
        dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            when {
                layout1.isSelected -> callback.invoke(0)
                layout2.isSelected -> callback.invoke(1)
            }
            dialog.dismiss()
        }


        dialog.show()
    }

    fun showUploadLogistics(
        activity: BaseActivity,
        isShareOrder: Boolean,
        refundOrderSn: String,
        refundFreight: String?,
        callback: () -> Unit
    ) {
        val dialog = AfterLogisticsUploadDialog(activity, isShareOrder)
        // The listener's own arguments are discarded, and only the completion signal is passed on
        // to the caller.
        dialog._setOnCallBackListener { _, _ -> callback.invoke() }
        dialog.showDialog(refundOrderSn)
    }

    // dialog_visitor_login
    fun showVisitorLogin(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_visitor_login)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The dialog is closed before the asynchronous account lookup, and the lookup result
            // decides the next screen.
            dialog.dismiss()
            DBManager.getAccounts {
                // With no stored accounts the user goes to login; otherwise the switch screen
                // opens with the "ASDA" flag set.
                if (it.isEmpty()) {
                    Intents.internalStartActivity(activity, LoginActivity::class.java, arrayOf<Pair<String, Any?>>())
                } else {
                    Intents.internalStartActivity(
                        activity,
                        AccountSwitchActivity::class.java,
                        arrayOf<Pair<String, Any?>>("ASDA" to true)
                    )
                }
            }
        }
        dialog.show()
    }

    fun showShareMaterial(activity: Activity, callback: (Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_share_material_select)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // The callback gets 1 for tv_shareWx and 2 for tv_shareWWx, and it runs before the dialog
        // closes.
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            callback(1)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
            callback(2)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showShareVideo(activity: Activity, callback: (Int) -> Unit) {
        val dialog = BaseDialog(activity, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_share_video)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            callback(1)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
            callback(2)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showSelectMonth(activity: Activity, title: String, callback: (year: Int, month: Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_month)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title

        val year1 = Calendar.getInstance().get(Calendar.YEAR)
        val month1 = Calendar.getInstance().get(Calendar.MONTH)
        var year = year1
        var month = month1

        val recyclerView1 = dialog.findViewById<RecyclerView>(R.id.recyclerView1)
        recyclerView1.layoutManager = _PickerLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false,
            5,
            0.3f,
            0.8f
        ).apply {
            _setOnSelectedViewListener { view, position ->
                year = position + 2018
            }
        }
        recyclerView1.adapter = SelectMonthYearAdapter((2018..year1).map { index -> index.toString() })

        val recyclerView2 = dialog.findViewById<RecyclerView>(R.id.recyclerView2)
        recyclerView2.layoutManager = _PickerLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false,
            5,
            0.3f,
            0.8f
        ).apply {
            _setOnSelectedViewListener { view, position ->
                month = position + 1
            }
        }
        recyclerView2.adapter = SelectMonthMonthAdapter((1..12).map { index -> index.toString() })

        dialog.findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(year1 - 2018)
        // Calendar.MONTH is zero-based and already matches the month picker index.
        dialog.findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(abs(month1))

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
            callback(year, month)
            dialog.dismiss()
        }

        dialog.show()
    }

    fun showSelectDay(activity: Activity, title: String, callback: (year: Int, month: String, day: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_day)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title

        val c1 = Calendar.getInstance()
        val year1 = c1.get(Calendar.YEAR)
        val month1 = c1.get(Calendar.MONTH)
        val day1 = c1.get(Calendar.DAY_OF_MONTH)
        var year = year1
        var month = month1 + 1
        var day = day1
        // The year picker offers the current year and the seven before it, and position 0 maps to
        // minYear.
        var minYear = year1 - 7
        var calendar = Calendar.getInstance()
        val dayAdapter = SelectDayDayAdapter((1..c1.getActualMaximum(Calendar.DAY_OF_MONTH)).map { index -> index.toString() })

        val recyclerView1 = dialog.findViewById<RecyclerView>(R.id.recyclerView1)
        recyclerView1.layoutManager = _PickerLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false,
            5,
            0.3f,
            0.8f
        ).apply {
            _setOnSelectedViewListener { view, position ->
                year = position + minYear
                calendar.set(Calendar.YEAR, year)
            }
        }
        recyclerView1.adapter = SelectDayYearAdapter((minYear..year1).map { index -> index.toString() })

        val recyclerView2 = dialog.findViewById<RecyclerView>(R.id.recyclerView2)
        recyclerView2.layoutManager = _PickerLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false,
            5,
            0.3f,
            0.8f
        ).apply {
            _setOnSelectedViewListener { view, position ->
                if (month == position + 1) {
                    return@_setOnSelectedViewListener
                }
                month = position + 1
                // rebuild day adapter
                val targetDay = calendar.get(Calendar.DAY_OF_MONTH)
                // Set the day to 1 before changing the month so a day past the new month's end
                // does not roll the date into the following month (31 January set to February
                // would otherwise land in March).
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.MONTH, position)
                val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                // Clamp the previously chosen day to the new month's length. For example, day 31
                // with February 2023 chosen gives maxDay 28, so the day becomes 28.
                calendar.set(Calendar.DAY_OF_MONTH, min(targetDay, maxDay))
                // The day list is replaced only when the month length changes, so moving between
                // two 31-day months leaves the adapter untouched.
                if (maxDay != dayAdapter.itemCount) {
                    dayAdapter._setItemToUpdate((1..maxDay).map { index -> index.toString() })
                }
            }
        }
        recyclerView2.adapter = SelectDayMonthAdapter((1..12).map { index -> index.toString() })

        val recyclerView3 = dialog.findViewById<RecyclerView>(R.id.recyclerView3)
        recyclerView3.layoutManager = _PickerLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false,
            5,
            0.3f,
            0.8f
        ).apply {
            _setOnSelectedViewListener { view, position ->
                day = position + 1
                calendar.set(Calendar.DAY_OF_MONTH, day)
            }
        }
        recyclerView3.adapter = dayAdapter

        dialog.findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(year1 - minYear)
        // Calendar.MONTH is zero-based, so it is already the picker index, for example March
        // scrolls to 2.
        dialog.findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(month1)
        // Day positions are zero-based, so day 15 scrolls to index 14.
        dialog.findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(day1 - 1)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
            // The calendar keeps the current time of day from getInstance, so any day up to today
            // passes and only a future date is refused, with the dialog left open.
            if (calendar.timeInMillis > System.currentTimeMillis()) {
                activity.showToast(StringUtils.getString(R.string.getOut))
                return@setOnClickListener
            }
            callback(year, month.zeroFix(), day.zeroFix())
            dialog.dismiss()
        }
        dialog.show()
    }

}
