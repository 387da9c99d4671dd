package com.syrazo.nestle.tools

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.widget.dialog.DateSelectDialog
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.utils._Intents
import com.zhusx.core.utils._Permissions
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Builds and shows the dialogs for sharing goods, tax hints, calling a phone
// number, app updates, staff account success and date selection.
object DialogUtils {
    /**
     * 分享商品图片
     */
    @SuppressLint("SetTextI18n")
    fun showShareGoods(activity: Activity, data: WxGoodsEntity?) {
        if (data == null) return
        val mDialog = BaseDialog(activity, R.style.dialog_base)
        mDialog.setContentView(R.layout.dialog_share_goods)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        UserInfoManager.store?.let { store ->
            val iv_header = mDialog.findViewById<ImageView>(R.id.iv_header)

            val shopLogo = store.shopLogo
            activity.resources.getColor(R.color.font_themeBlack).let {
                Glide.with(iv_header)
                    .load(if (shopLogo == null) null else refererUrl(shopLogo))
                    .apply(RequestOptions.bitmapTransform(CircleCrop()).apply {
                        error(R.drawable.ic_store_header)
                        placeholder(R.drawable.ic_store_header)
                        fallback(R.drawable.ic_store_header)
                    })
                    .into(iv_header)
            }

            mDialog.findViewById<TextView>(R.id.tv_store).apply {
                text = store.shopNickName ?: store.shopName
            }
        }
        val tv_hint = mDialog.findViewById<TextView>(R.id.tv_hint).apply {
            text =
                "商品信息及价格具有时效｜${
                    SimpleDateFormat(
                        "yyyy.MM.dd",
                        Locale.CHINESE
                    ).format(Date())
                } 生成"
        }

        val iv_image = mDialog.findViewById<ImageView>(R.id.iv_image)
        val picUrl = data.frontCoverImage
        run {
            Glide.with(iv_image)
                .load(refererUrl(picUrl))
                .apply(
                    RequestOptions.bitmapTransform(RoundedTopCorners(8.dp()))
                )
                .into(iv_image)
        }

        mDialog.findViewById<TextView>(R.id.tv_name).apply {
            text = data.goodsName
        }

        if (!data.shopQrcodeBase64.isNullOrBlank()) {
            mDialog.findViewById<ImageView>(R.id.iv_QRCode).apply {
                setImageBitmap(_Bitmaps.base64ToBitmap(data.shopQrcodeBase64))
            }
        }

        val layout_screenCapture = mDialog.findViewById<View>(R.id.layout_screenCapture)
        val layout_price = mDialog.findViewById<View>(R.id.layout_price)

        val tv_price = mDialog.findViewById<TextView>(R.id.tv_price).apply {
            text = data.finalTotalPriceUnit
        }

        val tv_switch = mDialog.findViewById<View>(R.id.tv_switch).apply {
            setOnClickListener {
                isSelected = !isSelected
                if (isSelected) {
                    tv_price.text = "*****"
                } else {
                    tv_price.text = data.finalTotalPriceUnit
                }
            }
        }

        mDialog.findViewById<View>(R.id.tv_shareWx).apply {
            setOnClickListener {
                tv_switch.visibility = View.GONE
                if (tv_switch.isSelected) {
                    layout_price.visibility = View.GONE
                }
                WXUtils.shareImage(layout_screenCapture, WXUtils.WXScene.WXSceneSession)
                mDialog.dismiss()
            }
        }

        mDialog.findViewById<View>(R.id.tv_shareWWx).apply {
            setOnClickListener {
                tv_switch.visibility = View.GONE
                if (tv_switch.isSelected) {
                    layout_price.visibility = View.GONE
                }
                WXUtils.shareImage(layout_screenCapture, WXUtils.WXScene.WXSceneTimeline)
                mDialog.dismiss()
            }
        }

        mDialog.findViewById<View>(R.id.tv_save).setOnClickListener {
            tv_switch.visibility = View.GONE
            if (tv_switch.isSelected) {
                layout_price.visibility = View.GONE
            }

            //  android10以上 WRITE_EXTERNAL_STORAGE 已经被弃用了
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                layout_price.post {
                    _Bitmaps.saveBitmapToGallery(layout_screenCapture)
                }
                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                mDialog.dismiss()
            } else {
                //请求存储权限
                _Permissions._requestPermission(
                    activity as FragmentActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) { success, perm ->
                    if (success) {
                        layout_price.post {
                            _Bitmaps.saveBitmapToGallery(layout_screenCapture)
                        }
                        Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                        mDialog.dismiss()
                    } else {
                        Toast.makeText(activity, "请先授权图片存储权限", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        mDialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.show()
    }

    /**
     * 税费提示
     */
    @SuppressLint("SetTextI18n")
    fun showTaxHint(activity: Activity) {
        val mDialog = BaseDialog(activity)
        mDialog.setContentView(R.layout.dialog_tax_hint)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        mDialog._setGravity(Gravity.BOTTOM)

        mDialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            mDialog.dismiss()
        }

        mDialog.show()
    }

    /**
     * 拨号提示
     */
    fun showCallPhone(activity: Activity, phone: String?) {
        val mDialog = BaseDialog(activity)
        mDialog.setContentView(R.layout.dialog_call_phone)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        mDialog._setGravity(Gravity.BOTTOM)

        mDialog.findViewById<TextView>(R.id.tv_phone).apply {
            text = phone
        }

        mDialog.findViewById<TextView>(R.id.tv_call).apply {
            setOnClickListener {
                _Intents.dialPhone(it.context, phone)
            }
        }

        mDialog.findViewById<View>(R.id.tv_cancel).apply {
            setOnClickListener {
                mDialog.dismiss()
            }
        }

        mDialog.findViewById<View>(R.id.iv_close).apply {
            setOnClickListener {
                mDialog.dismiss()
            }
        }

        mDialog.show()
    }

    /**
     * 显示App升级窗口
     */
    fun showAppUpdate(activity: Activity, data: VersionEntity?) {
        if (data == null) return
        if (!data.isNeedUpdate) return

        val appUpdate = getAppUpdate(activity, data)
        appUpdate?.show()
    }

    fun getAppUpdate(activity: Activity, data: VersionEntity?): android.app.Dialog? {
        if (data == null) return null
        if (!data.isNeedUpdate) return null
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_app_update)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val tv_version = dialog.findViewById<TextView>(R.id.tv_version)
        val tv_message = dialog.findViewById<TextView>(R.id.tv_message)
        tv_version.text = "V${data.appVersion}"
        tv_message.text = data.description

        val iv_close = dialog.findViewById<View>(R.id.iv_close).apply {
            if (data.isForceUpdate) {
                visibility = View.GONE
                dialog.setCancelable(false)
            } else {
                visibility = View.VISIBLE
                dialog.setCancelable(true)
            }

            setOnClickListener {
                Constant.hasCheckVersion = true
                dialog.dismiss()
            }
        }
        val layout_progress = dialog.findViewById<View>(R.id.layout_progress)
        val layout_tools = dialog.findViewById<View>(R.id.layout_tools)
        val progress = dialog.findViewById<ProgressBar>(R.id.progress)

        fun reset() {
            layout_progress.visibility = View.GONE
            layout_tools.visibility = View.VISIBLE
            if (data.isForceUpdate) {
                iv_close.visibility = View.GONE
                dialog.setCancelable(false)
            } else {
                iv_close.visibility = View.VISIBLE
                dialog.setCancelable(true)
            }
        }

        if (data.isApk) {
            dialog.findViewById<View>(R.id.tv_update).apply {
                setOnClickListener {
                    val url = data.url
                    if (url.isNullOrBlank()) {
                        Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    layout_progress.visibility = View.VISIBLE
                    iv_close.visibility = View.GONE
                    layout_tools.visibility = View.GONE
                    dialog.setCancelable(false)

                    DownloadUtils.download(
                        data.url,
                        "${data.appVersion}.apk",
                        object : DownloadUtils.OnDownloadListener {
                            override fun onDownloading(url: String, progressValue: Int) {
                                progress.progress = progressValue
                            }

                            /**
                             * 下载失败
                             */
                            override fun onDownloadFailed(url: String, e: Exception) {
                                reset()
                            }
                            /**
                             * 下载成功
                             */
                            override fun onDownloadSuccess(url: String, file: File) {
                                reset()
                                _Intents.startInstallAPK(activity, file.getPath())
                            }
                        })
                }
            }
        } else {
            dialog.findViewById<View>(R.id.tv_update).setOnClickListener {
                val url = data.url
                if (url.isNullOrBlank()) {
                    Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
            }
        }

        return dialog
    }

    // 员工重置密码
    @SuppressLint("SetTextI18n")
    fun showStaffSuccess(activity: Activity, data: StaffResetEntity) {
        val mDialog = BaseDialog(activity)
        mDialog.setContentView(R.layout.dialog_staff_success)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        mDialog._setGravity(Gravity.BOTTOM)

        mDialog.findViewById<TextView>(R.id.tv_account).apply {
            text = "账号：${data.phone}"
        }

        mDialog.findViewById<TextView>(R.id.tv_pwd).apply {
            text = "密码：${data.pwdPlain}"
        }

        mDialog.findViewById<View>(R.id.iv_close).apply {
            setOnClickListener {
                mDialog.dismiss()
            }
        }

        mDialog.findViewById<View>(R.id.tv_copy).apply {
            setOnClickListener {
                _Systems.copy(activity, data.pwdPlain)
                Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                mDialog.dismiss()
            }
        }

        mDialog.show()
    }

    fun showSelectDate(
        activity: Activity,
        dismiss: DialogInterface.OnDismissListener? = null,
        callback: (String, String) -> Unit
    ) {
        val dialog = DateSelectDialog(activity)
        dialog._setOnCallBackListener { _, o ->
            val ss = o as Array<String>
            callback.invoke(ss[0], ss[1])
        }

        dialog.setOnDismissListener(dismiss)

        dialog.show()
    }
}
