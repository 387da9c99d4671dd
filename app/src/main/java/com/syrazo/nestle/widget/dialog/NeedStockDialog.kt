/*
 * Bottom-anchored dialog that collects a requested quantity plus a contact name and phone for one
 * goods item, then submits them through the GoodsStockNotify LoadData request. setData fills the
 * cover image and name and stores the entity whose goodsId is sent with the request. onClick
 * validates the fields in a fixed order and stops at the first failure with a toast; only input
 * that passes every check reaches submitData._refreshData. On completion the listener swaps the
 * form for the success layout and marks tv_submit as selected, and from then on onClick treats a
 * tap on tv_submit as a close, since nothing in this class clears that flag.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.dp

class NeedStockDialog(val curActivity: BaseActivity) : BaseDialog(curActivity), View.OnClickListener {

    /**
     * Last entity passed to setData; it stays null if setData is never called, and then goodsId is
     * sent as null.
     */
    private var data: GoodsInfoEntity? = null
    /**
     * Assigned in initRequest during init, so it is ready before any click can arrive.
     */
    private lateinit var submitData: LoadData<Void>

    init {
        // The content view must be set before initView and initRequest, because both look up views
        // with findViewById.
        setContentView(R.layout.dialog_need_stock)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)

        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.GoodsStockNotify, curActivity)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // The selected state of tv_submit doubles as the "already submitted" marker that
                // onClick checks first.
                findViewById<TextView>(R.id.tv_submit).isSelected = true
                findViewById<LinearLayout>(R.id.layout_context).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_success).visibility = View.VISIBLE
            }
        })
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    fun setData(data: GoodsInfoEntity?) {
        this.data = data
        val view = findViewById<ImageView>(R.id.iv_image)
        // The cover field may hold several images separated by "," or ";"
        val coverImage = data?.frontCoverImage?.let {
            // Comma is tested before semicolon, so a value holding both is split only on commas;
            // for "a.jpg;b.jpg" the result is ["a.jpg", "b.jpg"] and the first entry, "a.jpg", is
            // used.
            when {
                it.contains(",") -> it.split(",")
                it.contains(";") -> it.split(";")
                else -> arrayListOf(it)
            }
        }?.firstOrNull()
        Glide.with(view)
            .load(coverImage?.refererUrl())
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
            .into(view)
        findViewById<TextView>(R.id.tv_name).text = data?.goodsName
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_submit -> {
                // After a successful submit the button only dismisses, so the same request is not
                // sent twice.
                if (findViewById<TextView>(R.id.tv_submit).isSelected) {
                    dismiss()
                    return
                }
                val needCount = findViewById<EditText>(R.id.edit_value).text.toString()
                if (needCount.isEmpty()) {
                    curActivity.showToast("请输入需求数量")
                    return
                }
                // toIntOrNull returns null for non-numeric text and for values outside the Int
                // range, and those map to 0 and are rejected; "0" and "-3" fail, while "5" passes.
                // The raw string is sent as typed, so "007" goes out as "007".
                if ((needCount.toIntOrNull() ?: 0) <= 0) {
                    curActivity.showToast("请输入正整数")
                    return
                }
                val applyName = findViewById<EditText>(R.id.edit_name).text.toString()
                if (applyName.isEmpty()) {
                    curActivity.showToast("请输入联系人姓名")
                    return
                }
                val applyPhone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (applyPhone.isEmpty()) {
                    curActivity.showToast("请输入联系人电话")
                    return
                }
                if (!_Strings.isMobilePhone(applyPhone)) {
                    curActivity.showToast("手机号输入格式错误")
                    return
                }
                // Parameters are passed as name-to-value pairs; the result is handled by the
                // listener set up in initRequest.
                submitData._refreshData(
                    "applyName" to applyName,
                    "applyPhone" to applyPhone,
                    "goodsId" to data?.goodsId,
                    "needCount" to needCount
                )
            }
        }
    }

}
