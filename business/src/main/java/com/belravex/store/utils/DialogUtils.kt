/*
 * Builds and shows modal dialogs over a given Activity. Each call creates a new BaseDialog, sets
 * one layout, fills its views, wires the click listeners and then calls show(). Several methods
 * reuse dialog_confirm and differ only in which views they hide and what the confirm button does.
 * Results reach the caller through lambdas: the confirm-style dialogs pass an empty string, the
 * input dialogs pass the typed text, and the coupon dialog passes a JSONArray holding one coupon
 * id. No state is kept between calls.
 */
package com.belravex.store.utils

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.ui.user.RegisterCodeActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._EditTexts
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray

/**
 * A stateless singleton. As with any Android dialog, its methods must be called on the main
 * thread, with an Activity that is still alive.
 */
object DialogUtils {

    // 展示确认 || 取消
    fun showConfirmDialog(activity: Activity, message: String, desc: String = "", icon: Int = -1,btn:String="确认", callback: (item: String) -> Unit) {
        // The callback runs only from the confirm button. Cancel and the close icon just dismiss.
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog._setBackgroundColor(0)

        dialog.findViewById<TextView>(R.id.tv_message).text = message

        // isBlank() treats whitespace-only text like empty text, so a desc of "  " also hides the
        // description view.
        if (desc.isBlank()) {
            dialog.findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.tv_desc).text = desc
        }

        // -1 means no icon. Any other value is passed to setImageResource as a drawable id.
        if (icon == -1) {
            dialog.findViewById<View>(R.id.iv_image).visibility = View.GONE
        } else {
            dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(icon)
            // Visibility is set explicitly so the icon shows whatever its starting visibility in
            // the layout is.
            dialog.findViewById<View>(R.id.iv_image).visibility = View.VISIBLE
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).text=btn
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The dialog is dismissed before the callback runs. The caller's code therefore runs
            // with this dialog already closing.
            dialog.dismiss()
            // The argument is always an empty string, so callers should use the call itself as the
            // signal.
            callback("")
        }

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Uses the same layout as showConfirmDialog but hides cancel. Neither remaining button takes a
     * callback; both only dismiss.
     */
    fun showWithdrawSuccess(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog._setBackgroundColor(0)

        dialog.findViewById<TextView>(R.id.tv_message).text = "申请提现成功"
        dialog.findViewById<View>(R.id.iv_image).visibility = View.VISIBLE
        dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.icon_2)

        dialog.findViewById<TextView>(R.id.tv_desc).text = "提现审核通过后，会在7个工作日内到账，节假日顺延。您可通过“申请提现记录”查看提现进度。"
        dialog.findViewById<View>(R.id.tv_cancel).visibility = View.GONE

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * A null title gives an empty title, because TextView.setText(null) shows nothing.
     */
    fun showInputDialog(activity: BaseActivity, title: String? = "", value: String? = "", callback: (item: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input)

        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val edit = dialog.findViewById<EditText>(R.id.edit_message)
        _EditTexts._setText(edit, value)

        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The text is read at click time with no validation, so an empty string can reach the
            // callback.
            val s = edit.text.toString()
            // Here the callback runs before dismiss, which is the reverse of showConfirmDialog.
            callback(s)
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The flow is the same as showInputDialog and only the layout differs. Any limit on what can
     * be typed comes from dialog_input_decimals, not from this code.
     */
    fun showInputDecimalsDialog(activity: BaseActivity, title: String? = "", value: String? = "", callback: (item: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input_decimals)

        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val edit = dialog.findViewById<EditText>(R.id.edit_message)
        _EditTexts._setText(edit, value)

        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val s = edit.text.toString()
            callback(s)
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Information only: there is no callback, and both the confirm button and the close icon just
     * dismiss.
     */
    fun showAlertDialog(activity: BaseActivity, title: String? = "", message: String? = "") {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert)
        dialog._setBackgroundColor(0)


        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<TextView>(R.id.tv_message).text = message

        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
    /**
     * title is non-null here, unlike showAlertDialog. A null btnText leaves the confirm button
     * without a label.
     */
    fun showAlertDialog2(activity: BaseActivity, title: String ="", message: String? = "", btnText: String? = "", callback: (item: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert2)
        dialog._setBackgroundColor(0)


        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        dialog.findViewById<TextView>(R.id.tv_confirm).text = btnText

        // Only confirm reports back, and it calls the callback before dismissing. Close and cancel
        // dismiss silently.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            callback("")
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()

        }

        dialog.show()
    }

    /**
     * The callback is called once for each tap on a row's submit button. The dialog stays open
     * after a tap; only the close icon dismisses it.
     */
    fun showCoupon(activity: BaseActivity, couponList: List<GoodsCouponEntity>?, hello: (couponIds: JSONArray) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_get_coupon)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        // The adapter receives couponList as given, including null, and binds one item_list_coupon
        // row per entity.
        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_coupon, couponList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCouponEntity) {
                // The amount is shown with a yuan suffix, so a bonusValue of 10 displays as "10元".
                holder.getView<TextView>(R.id.tv_price).text = "${s.bonusValue}元"
                holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}可用"
                holder.getView<TextView>(R.id.tv_name).text = s.bonusName
                // The validity range goes on a second line as start-end, using the raw time
                // strings from the entity.
                holder.getView<TextView>(R.id.tv_date).text = "有效期:\n${s.useStartTime}-${s.useEndTime}"
                holder.getView<TextView>(R.id.tv_submit).text = "立即\n领取"
                // The help view in the shared row layout is hidden in this dialog.
                holder.getView<TextView>(R.id.tv_help).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                    // A new array is built per tap, holding only this row's id, so the callback
                    // always gets exactly one element.
                    val array = JSONArray()
                    array.put(s.id)
                    hello(array)
                }
            }
        }
        dialog.show()
    }


    /**
     * Shows a read-only list with one row per entity, each showing its activityRuleDesc. Only the
     * close icon dismisses it.
     */
    fun showDiscount(activity: BaseActivity, list: List<DetailDiscountEntity>) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_discount)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<DetailDiscountEntity>(R.layout.item_list_coupon_tag, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DetailDiscountEntity) {
                holder.getView<TextView>(R.id.tv_name).text = s.activityRuleDesc
            }
        }
        dialog.show()
    }


    // 展示访客申请审核
    fun showVisitorsToRegister(activity: Activity) {
        // Uses the confirm layout with fixed text and no icon. Its confirm button opens the
        // registration screen instead of calling a callback.
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog._setBackgroundColor(0)

        dialog.findViewById<TextView>(R.id.tv_message).text = "您的账户还未完善门店注册资料， 请尽快完善！"

        dialog.findViewById<TextView>(R.id.tv_desc).text = "该功能在完善门店注册资料并通过审核后才能使用，请尽快完善注册资料。"


        dialog.findViewById<View>(R.id.iv_image).visibility = View.GONE

        dialog.findViewById<TextView>(R.id.tv_confirm).text="去完善"
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The registration activity is started from the given activity with an empty extras
            // array. The dialog is dismissed afterwards.
            AnkoInternals.internalStartActivity(activity, RegisterCodeActivity::class.java, arrayOf())
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

}
