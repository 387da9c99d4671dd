package com.syrazo.nestle.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsRebateEntity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.entity.MaterialBrandEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.TaskListEntity
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.utils._Permissions
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.toast

// Helpers that build and show the app's dialogs.
class DialogUtils {

    /**
     * Switches the price-change inputs to percent entry. The old text is cleared so a number typed
     * as an amount is never submitted as a percent.
     */
    private fun selectPercentMode(
        percent: TextView,
        amount: TextView,
        tvTitle: TextView,
        edit: EditText,
        tvUnit: TextView,
        view: View
    ) {
        percent.isSelected = true
        amount.isSelected = false
        tvTitle.text = "加价比例"
        edit.hint = "请输入加价比例"
        edit.setText("")
        tvUnit.text = "%"
    }

    /**
     * Switches the price-change inputs to amount entry, in yuan. It clears the field for the same
     * reason as the percent mode.
     */
    private fun selectAmountMode(
        percent: TextView,
        amount: TextView,
        tvTitle: TextView,
        edit: EditText,
        tvUnit: TextView,
        view: View
    ) {
        percent.isSelected = false
        amount.isSelected = true
        tvTitle.text = "加价金额"
        edit.hint = "请输入加价金额"
        edit.setText("")
        tvUnit.text = "元"
    }

    private fun dismissPriceChangeDialog(dialog: BaseDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Reads the typed value and reports it with a mode code: 2 for percent, 1 for amount. Empty
     * input shows a toast and leaves the dialog open. If neither mode is selected, no callback
     * runs, but the dialog still closes.
     */
    private fun submitPriceChange(
        edit: EditText,
        activity: Activity,
        percent: TextView,
        callback: (Int, String) -> Unit,
        amount: TextView,
        dialog: BaseDialog,
        view: View
    ) {

        val value = edit.text.toString()
        if (value.isEmpty()) {
            activity.toast("请输入")
            return
        }

        if (percent.isSelected) {
            callback(2, value)
        } else if (amount.isSelected) {
            callback(1, value)
        }
        dialog.dismiss()
    }

    fun showRebateDialog(activity: Activity, list: List<GoodsRebateEntity>) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_goods_rebate)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        val recyclerView: RecyclerView = dialog.findViewById(R.id.recyclerView)
        recyclerView.adapter = GoodsRebateAdapter(list)

        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showMaterialFilter(
        activity: Activity, categorys: List<MaterialCategoryEntity>?, brands: List<MaterialBrandEntity>?,
        callback: (List<MaterialCategoryEntity>, List<MaterialBrandEntity>) -> Unit
    ) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_materail_brand)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }


        val categoryAdapter = MaterialCategoryAdapter(categorys)
        val recyclerViewCategory: RecyclerView = dialog.findViewById(R.id.recyclerViewCategory)
        recyclerViewCategory.adapter = categoryAdapter

        val brandAdapter = MaterialBrandAdapter(brands)
        val recyclerViewBrand: RecyclerView = dialog.findViewById(R.id.recyclerViewBrand)
        recyclerViewBrand.adapter = brandAdapter
        // The brand section is hidden when brands is null or empty. Categories always show.
        if (brands.isNullOrEmpty()) {
            dialog.findViewById<View>(R.id.layout_brand).visibility = View.GONE
        } else {
            dialog.findViewById<View>(R.id.layout_brand).visibility = View.VISIBLE
        }

        // Reset clears only the pending isPreSelect flags. Selections already confirmed in
        // isSelect stay until confirm is pressed again.
        dialog.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            categoryAdapter.listData.forEach {
                it.isPreSelect = false
            }
            categoryAdapter.notifyDataSetChanged()

            brandAdapter.listData.forEach {
                it.isPreSelect = false
            }
            brandAdapter.notifyDataSetChanged()
        }
        // Confirm is the only place isSelect is written. It copies isPreSelect into isSelect and
        // returns just the chosen items. Nothing chosen gives two empty lists.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {

            val categoryCheck = arrayListOf<MaterialCategoryEntity>()
            categoryAdapter.listData.forEach {
                it.isSelect = it.isPreSelect
                if (it.isSelect) {
                    categoryCheck.add(it)
                }
            }
            val brandCheck = arrayListOf<MaterialBrandEntity>()
            brandAdapter.listData.forEach {
                it.isSelect = it.isPreSelect
                if (it.isSelect) {
                    brandCheck.add(it)
                }
            }
            callback(categoryCheck, brandCheck)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showGoodsHint(activity: BaseActivity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_goods_hint)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 查看成套商品
     */
    fun showGroupGoods(activity: Activity, data: GroupGoodsInfoEntity?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_group_goods)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        val recyclerView: RecyclerView = dialog.findViewById(R.id.recyclerView)
        // A null data gives the adapter a null list.
        recyclerView.adapter = GroupGoodsAdapter(data?.goodsList)

        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showGroupGoodsAttrDialog(
        activity: Activity,
        data: GroupGoodsInfoEntity?,
        callback: (Int, String?) -> Unit
    ) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_group_goods_attr)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        val ivImage = dialog.findViewById<ImageView>(R.id.iv_image)
        // A null image URL is handed to Glide as is. The image is center-cropped and then rounded
        // at 6dp.
        Glide.with(ivImage)
            .load(data?.ruleImage?.refererUrl())
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
            .into(ivImage)

        dialog.findViewById<TextView>(R.id.tv_name).text = data?.ruleName
        dialog.findViewById<TextView>(R.id.tv_price).text = data?.priceBundle
        val tvCount = dialog.findViewById<TextView>(R.id.tv_count)
        dialog.findViewById<View>(R.id.iv_del).setOnClickListener {
            // Text that does not parse counts as 1. Decrementing stops at 1, so the count never
            // drops below 1.
            val count = tvCount.text.toString().toIntOrNull() ?: 1
            var newCount = count - 1
            if (newCount < 1) return@setOnClickListener
            tvCount.text = newCount.toString()
        }
        dialog.findViewById<View>(R.id.iv_add).setOnClickListener {
            val count = tvCount.text.toString().toIntOrNull() ?: 1
            var newCount = count + 1
            tvCount.text = newCount.toString()
        }
        // Code 1 is sent from tv_add and code 2 from tv_submit. Both pass the count as its raw
        // text.
        dialog.findViewById<TextView>(R.id.tv_add).setOnClickListener {
            val num = tvCount.text.toString()
            callback(1, num)
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val num = tvCount.text.toString()
            callback(2, num)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showAgreeConfirm(activity: Activity, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_agree_confirm)
        dialog._setBackgroundColor(Color.TRANSPARENT)

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // The callback runs only on confirm, and before the dialog closes. No gravity is set here,
        // unlike the bottom dialogs.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            callback()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 高利润申请
     */
    fun showRequestHighProfitDialog(activity: Activity, callback: (message: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_high_profit_request)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val editMessage = dialog.findViewById<EditText>(R.id.edit_message)

        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {

            dialog.dismiss()

        }
        // Empty remarks show a toast and keep the dialog open. Otherwise the dialog closes before
        // the callback gets the message.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val message = editMessage.text.toString()
            if (message.isEmpty()) {
                activity.toast("请输入备注信息")
                return@setOnClickListener
            }

            dialog.dismiss()
            callback(message)

        }
        dialog.show()
    }

    private fun saveGallery(activity: Activity, dialog: Dialog, viewScreen: View) {
        // From API 29 a gallery save needs no WRITE_EXTERNAL_STORAGE grant. Older versions ask for
        // it first.
        if (Build.VERSION.SDK_INT >= 29) {
            _Bitmaps.saveBitmapToGallery(viewScreen)
            Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            // The activity must be a FragmentActivity or this cast throws. If the grant is
            // refused, a toast is shown and the dialog stays open.
            _Permissions._requestPermission(activity as FragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) { b, _ ->
                if (b) {
                    _Bitmaps.saveBitmapToGallery(viewScreen)
                    Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(activity, "请先授权图片存储权限", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Lists task rules in one text view, with entries separated by ",". A task with rule item
     * types shows them indented under its name. Otherwise, a task whose config type list contains
     * "All" shows its options indented. Any other task shows only its name.
     */
    fun showTaskGiftDialog(activity: Activity, list: List<TaskListEntity.Task>?, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_task_gift)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        // Back and outside taps cannot close this dialog, so one of its two buttons must be used.
        // Only confirm runs the callback.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_name).text = list?.joinToString(",") {
            if (it.ruleItemTypeList.size > 0) {
                it.ruleName + "\n" + it.ruleItemTypeList.joinToString { "    " + it }
            } else {
                // config must be non-null for every task whose ruleItemTypeList is empty, or this
                // throws.
                if (it.config!!.typeList.contains("All")) {
                    var goodsNice = ""
                    it.ruleItemOptionDtoList.forEach {
                        goodsNice += "    " + it.printTaskExtra(",")
                    }
                    it.ruleName + "\n" + goodsNice
                } else {
                    it.ruleName
                }
            }
        }
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // The dialog closes first, then the callback runs.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            callback()
        }
        dialog.show()
    }

}
