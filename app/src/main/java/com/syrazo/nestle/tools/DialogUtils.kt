/*
 * Builds, configures and shows the app's modal dialogs from one stateless object. Each function
 * creates a BaseDialog or a specialised dialog, sets a layout, fills its views from the passed
 * entity and wires button listeners. It then either calls show() or returns the dialog unshown so
 * the caller decides when to display it. Choices made in a dialog go back to the caller through
 * lambda callbacks run from click listeners, some before dismiss() and some after. Pickers keep
 * the current choice in local variables captured by their listeners, so a selection lasts only as
 * long as its dialog. Shared state comes from UserInfoManager (store and theme),
 * Constant.hasCheckVersion, DownloadUtils, WXUtils and _Bitmaps.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.entity.BankListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.main.MainActivity
import com.melvozo.business.R as BusinessR
import com.zhusx.core.utils._Bitmaps
import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.widget.dialog.DateSelectDialog
import com.zhusx.core.utils._Intents
import com.zhusx.core.utils._Permissions
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.app.Dialog
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.syrazo.nestle.entity.GoodsCouponEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.ItemData
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.zhusx.kotlin.toast
import com.syrazo.nestle.base.BaseActivity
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
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref
import com.syrazo.nestle.entity.GoodsRebateEntity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.entity.MaterialBrandEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.TaskListEntity
import android.view.ViewGroup
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.ui.ai.AiDigitalReadmeActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.setOnSingleClickListener

/**
 * Holds no fields of its own; every call builds a new dialog instance, so calling a function twice
 * stacks two independent dialogs.
 */
object DialogUtils {
	/**
	 * 提示框
	 *
	 * @param activity 父Activity
	 * @see showAlertDialog
	 */
	@JvmOverloads
	fun showAlertDialog(
		activity: Activity,
		@DrawableRes icon: Int = -1,
		title: String? = "",
		message: CharSequence? = "",
		messageGravity: Int = Gravity.CENTER,
		isCancelable: Boolean = true,
		btnCancelName: String? = "",
		btnConfirmName: String? = "我知道了",
		confirmCallback: () -> Unit = {}
	) {
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert)
		dialog._setBackgroundColor(Color.TRANSPARENT)
		// When isCancelable is false, neither the back key nor a tap outside closes the dialog,
		// leaving the confirm button (and cancel, if shown) as the way out.
		dialog.setCancelable(isCancelable)

		// -1 is the sentinel default meaning no icon; any other value is treated as a drawable id
		// and shown, otherwise the image view is removed from layout with GONE.
		if (icon == -1) {
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).visibility = View.GONE
		} else {
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).visibility = View.VISIBLE
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).setImageResource(icon)
		}

		// Null and empty titles both hide the title view rather than leaving a blank row, so the
		// default "" produces a dialog without a title.
		if (title.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_title).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_title).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_title).text = title
		}

		if (message.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_message).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_message).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message
			dialog.findViewById<TextView>(BusinessR.id.tv_message).gravity = messageGravity
		}

		// The cancel button appears only when a label is given; with the default empty name the
		// dialog has a single confirm button, and cancel itself runs no callback, it only
		// dismisses.
		if (btnCancelName.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).text = btnCancelName
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).setOnClickListener {
				dialog.dismiss()
			}
		}

		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).text = btnConfirmName
		// The dialog is dismissed before confirmCallback runs, so anything the callback opens
		// appears after this dialog has closed.
		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).setOnClickListener {
			dialog.dismiss()
			confirmCallback()
		}
		dialog.show()
	}

	/**
	 * 提示框
	 *
	 * @param activity 父Activity
	 * @see showConfirmDialog
	 */
	@JvmOverloads
	fun showConfirmDialog(
		activity: Activity,
		@DrawableRes icon: Int = -1,
		title: String? = "",
		message: CharSequence? = "",
		messageGravity: Int = Gravity.CENTER,
		isCancelable: Boolean = true,
		btnCancelName: String? = "",
		cancelCallback: () -> Unit = {},
		btnConfirmName: String? = "我知道了",
		confirmCallback: () -> Unit = {}
	) {
		// Same layout and same show/hide rules as showAlertDialog; the one difference is that the
		// cancel button, when shown, also runs cancelCallback after dismissing.
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert)
		dialog._setBackgroundColor(Color.TRANSPARENT)
		dialog.setCancelable(isCancelable)

		if (icon == -1) {
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).visibility = View.GONE
		} else {
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).visibility = View.VISIBLE
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).setImageResource(icon)
		}

		if (title.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_title).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_title).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_title).text = title
		}

		if (message.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_message).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_message).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message
			dialog.findViewById<TextView>(BusinessR.id.tv_message).gravity = messageGravity
		}

		// An empty or null btnCancelName hides cancel, and then cancelCallback can never run,
		// whatever was passed.
		if (btnCancelName.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).text = btnCancelName
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).setOnClickListener {
				dialog.dismiss()
				cancelCallback()
			}
		}

		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).text = btnConfirmName
		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).setOnClickListener {
			dialog.dismiss()
			confirmCallback()
		}
		dialog.show()
	}

	/**
	 * 提示框2
	 *
	 * @param activity 父Activity
	 * @see showAlertDialog2
	 */
	fun showAlertDialog2(
		activity: Activity,
		message: String,
		btnText: String? = "确定",
		callback: () -> Unit
	) {
		// Uses dialog_alert2, where both buttons are wired unconditionally; unlike showAlertDialog
		// the callback runs before dismiss, and cancel has no callback.
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert2)
		dialog._setBackgroundColor(Color.TRANSPARENT)

		dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message

		// A null btnText sets null on the TextView, which then displays no text.
		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).text = btnText
		dialog.findViewById<View>(BusinessR.id.tv_confirm).setOnClickListener {
			callback()
			dialog.dismiss()
		}
		dialog.findViewById<View>(BusinessR.id.tv_cancel).setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}

	/**
	 * 提示框3(只能现实，底部确定按钮，）
	 *
	 * @param activity 父Activity
	 */
	fun showAlertDialog3(
		activity: Activity,
		message: String?,
		btnName: String = "确定"
	) {
		// Display-only variant: there is no callback and confirm simply dismisses; a null message
		// leaves tv_message empty.
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert3)
		dialog._setBackgroundColor(Color.TRANSPARENT)

		dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message

		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).text = btnName
		dialog.findViewById<View>(BusinessR.id.tv_confirm).setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}

	/**
	 * 状态提示框
	 *
	 * @param activity 父Activity
	 * @param flag 0 成功，1 警告，2 错误
	 */
	fun showStatusDialog(activity: Activity, flag: Int, message: String?) {
		// flag picks the status icon: 0 ok, 1 warning, 2 error; any other value sets no image, so
		// the layout's own drawable stays.
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert_warning)
		dialog._setBackgroundColor(Color.TRANSPARENT)
		// Non-cancelable, so the confirm button is the single exit and it leaves the current
		// screen.
		dialog.setCancelable(false)
		when (flag) {
			0 -> dialog.findViewById<ImageView>(BusinessR.id.iv_image)
				.setImageResource(R.drawable.ic_dialog_status_ok)
			1 -> dialog.findViewById<ImageView>(BusinessR.id.iv_image)
				.setImageResource(R.drawable.ic_dialog_status_warn)
			2 -> dialog.findViewById<ImageView>(BusinessR.id.iv_image)
				.setImageResource(R.drawable.ic_dialog_status_error)
		}
		dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message
		// Confirm does not call dismiss; it starts MainActivity with an int extra of 0 under the
		// key shown and finishes the current activity.
		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).setOnClickListener {
			// 跳转到首页
			val intent = Intent(activity, MainActivity::class.java)
			intent.putExtra("ASDFASDFASF", 0)
			activity.startActivity(intent)
			activity.finish()
		}
		dialog.show()
	}

	/**
	 * 分享店铺二维码
	 */
	fun showShareStore(activity: Activity, data: WxStoreEntity) {
		// Uses the dialog_base style and sits at the bottom of the screen with a transparent
		// window background.
		val dialog = BaseDialog(activity, R.style.dialog_base)
		dialog.setContentView(R.layout.dialog_share_store)
		dialog._setBackgroundColor(Color.TRANSPARENT)
		dialog._setGravity(Gravity.BOTTOM)
		// The logged-in store's nickname is preferred; when there is no store or no nickname, the
		// entity's shopName is used instead.
		dialog.findViewById<TextView>(BusinessR.id.tv_name).text =
			"${UserInfoManager.store?.shopNickName ?: data.shopName}"
		// The QR code arrives as a Base64 string; _Bitmaps decodes it to a Bitmap first, and Glide
		// only displays that bitmap.
		Glide.with(activity)
			.load(_Bitmaps.base64ToBitmap(data.qrCodeBase64))
			.into(dialog.findViewById<ImageView>(BusinessR.id.iv_image))
		dialog.findViewById<TextView>(BusinessR.id.tv_phone).text = data.phone
		dialog.findViewById<TextView>(BusinessR.id.tv_address).text = data.address

		// layout_screenCapture is the view region that gets turned into the shared or saved
		// picture, so only views inside it appear in the image.
		val screenView = dialog.findViewById<View>(R.id.layout_screenCapture)
		// The two share buttons differ only in the WXScene passed (session versus timeline); both
		// dismiss right after handing the view to WXUtils.shareImage.
		dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
			WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneSession)
			dialog.dismiss()
		}

		dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
			WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneTimeline)
			dialog.dismiss()
		}

		// Saving goes through saveGallery, which asks for storage permission below API 29 and
		// dismisses the dialog only when the save path actually runs.
		dialog.findViewById<View>(BusinessR.id.tv_save).setOnClickListener {
			saveGallery(activity, dialog, screenView)

		}
		dialog.findViewById<View>(BusinessR.id.iv_close).setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}


// Builds and shows the dialogs for sharing goods, tax hints, calling a phone
// number, app updates, staff account success and date selection.
    /**
     * 分享商品图片
     */
    @SuppressLint("SetTextI18n")
    fun showShareGoods(activity: Activity, data: WxGoodsEntity?) {
        // Null data shows nothing at all; no dialog is created.
        if (data == null) return
        val mDialog = BaseDialog(activity, R.style.dialog_base)
        mDialog.setContentView(R.layout.dialog_share_goods)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        // Header logo and store name are filled only when UserInfoManager has a store; otherwise
        // the layout's defaults stay visible.
        UserInfoManager.store?.let { store ->
            val iv_header = mDialog.findViewById<ImageView>(R.id.iv_header)

            val shopLogo = store.shopLogo
            activity.resources.getColor(R.color.font_themeBlack).let {
                // A null logo is loaded as null, which Glide answers with the fallback drawable;
                // errors and the loading placeholder use the same store header icon, cropped into
                // a circle.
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
        // The hint ends with today's date formatted as four-digit year, two-digit month and
        // two-digit day separated by dots, taken when the dialog opens.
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
        // The cover image gets only its top corners rounded by 8 dp, so it joins flush with the
        // content below it.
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

        // The QR image is replaced only when the Base64 string is non-blank; otherwise whatever
        // the layout shows stays in place.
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

        // tv_switch toggles a masked price: selected shows five asterisks, unselected restores
        // finalTotalPriceUnit. The share and save buttons read this same selected state later to
        // decide what goes into the picture.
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
                // Before capturing, the switch itself is hidden so it never appears in the image,
                // and when the price is masked the whole price row is hidden instead of showing
                // asterisks.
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
                // Same capture preparation as the session share; only the WXScene differs.
                tv_switch.visibility = View.GONE
                if (tv_switch.isSelected) {
                    layout_price.visibility = View.GONE
                }
                WXUtils.shareImage(layout_screenCapture, WXUtils.WXScene.WXSceneTimeline)
                mDialog.dismiss()
            }
        }

        // Save applies the same hiding rules as the share buttons before the picture is taken.
        mDialog.findViewById<View>(R.id.tv_save).setOnClickListener {
            tv_switch.visibility = View.GONE
            if (tv_switch.isSelected) {
                layout_price.visibility = View.GONE
            }

            //  android10以上 WRITE_EXTERNAL_STORAGE 已经被弃用了
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 no permission is requested; the capture is posted so it runs in a
                // later UI-thread message, after this click handler has returned with the
                // visibility changes set.
                layout_price.post {
                    _Bitmaps.saveBitmapToGallery(layout_screenCapture)
                }
                // The toast and dismiss run immediately, before the posted save executes, so the
                // message appears even though saving has not yet happened.
                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                mDialog.dismiss()
            } else {
                //请求存储权限
                _Permissions._requestPermission(
                    activity as FragmentActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) { success, perm ->
                    if (success) {
                        // With permission granted the same deferred save runs; a refusal only
                        // shows a toast and leaves the dialog open, with the switch already
                        // hidden.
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
        // Bottom sheet with a single confirm button that only dismisses; it takes no data.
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
        // Bottom sheet that shows the number and offers to dial it; a null phone leaves tv_phone
        // empty.
        val mDialog = BaseDialog(activity)
        mDialog.setContentView(R.layout.dialog_call_phone)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        mDialog._setGravity(Gravity.BOTTOM)

        mDialog.findViewById<TextView>(R.id.tv_phone).apply {
            text = phone
        }

        mDialog.findViewById<TextView>(R.id.tv_call).apply {
            setOnClickListener {
                // Dialling uses the tapped view's context; the dialog stays open afterwards, and
                // only cancel or close dismiss it.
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
        // Nothing is shown when data is null or isNeedUpdate is false; getAppUpdate repeats these
        // checks and returns null in those cases, so appUpdate?.show() does nothing then.
        if (data == null) return
        if (!data.isNeedUpdate) return

        val appUpdate = getAppUpdate(activity, data)
        appUpdate?.show()
    }

    /**
     * Returns the dialog unshown so a caller can decide when to display it, or null when no update
     * is needed.
     */
    fun getAppUpdate(activity: Activity, data: VersionEntity?): android.app.Dialog? {
        if (data == null) return null
        if (!data.isNeedUpdate) return null
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_app_update)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val tv_version = dialog.findViewById<TextView>(R.id.tv_version)
        val tv_message = dialog.findViewById<TextView>(R.id.tv_message)
        // The version text is the appVersion value prefixed with a capital V.
        tv_version.text = "V${data.appVersion}"
        tv_message.text = data.description

        // A forced update hides the close button and makes the dialog non-cancelable, so the
        // update button is the one way forward.
        val iv_close = dialog.findViewById<View>(R.id.iv_close).apply {
            if (data.isForceUpdate) {
                visibility = View.GONE
                dialog.setCancelable(false)
            } else {
                visibility = View.VISIBLE
                dialog.setCancelable(true)
            }

            setOnClickListener {
                // Closing through this button sets Constant.hasCheckVersion to true; leaving a
                // non-forced dialog with the back key does not pass through here and does not set
                // it.
                Constant.hasCheckVersion = true
                dialog.dismiss()
            }
        }
        val layout_progress = dialog.findViewById<View>(R.id.layout_progress)
        val layout_tools = dialog.findViewById<View>(R.id.layout_tools)
        val progress = dialog.findViewById<ProgressBar>(R.id.progress)

        // reset restores the pre-download layout and re-applies the forced-update rules, because
        // starting a download hides close and blocks cancelling; both download outcomes call it.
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

        // isApk downloads the file inside the app and installs it; otherwise the update URL is
        // opened with ACTION_VIEW in whatever activity handles it.
        if (data.isApk) {
            dialog.findViewById<View>(R.id.tv_update).apply {
                setOnClickListener {
                    val url = data.url
                    // A null or blank url shows a toast and leaves the dialog as it is, without
                    // starting anything.
                    if (url.isNullOrBlank()) {
                        Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // While downloading, the close button and the tool row are hidden and cancel
                    // is blocked, so the dialog cannot be left until reset runs.
                    layout_progress.visibility = View.VISIBLE
                    iv_close.visibility = View.GONE
                    layout_tools.visibility = View.GONE
                    dialog.setCancelable(false)

                    // The downloaded file is named after appVersion with .apk appended.
                    DownloadUtils.download(
                        data.url,
                        "${data.appVersion}.apk",
                        object : DownloadUtils.OnDownloadListener {
                            // progressValue is written straight into the ProgressBar, so it must
                            // already be in the bar's range.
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
                                // On success the layout resets and the APK's path is handed to
                                // _Intents.startInstallAPK; the dialog itself stays open.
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
                // The dialog is not dismissed after launching the viewer, so a forced-update
                // dialog is still blocking the screen when the user returns.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
            }
        }

        return dialog
    }

    // 员工重置密码
    @SuppressLint("SetTextI18n")
    fun showStaffSuccess(activity: Activity, data: StaffResetEntity) {
        // Shows the reset account's phone and plain password in a bottom sheet.
        val mDialog = BaseDialog(activity)
        mDialog.setContentView(R.layout.dialog_staff_success)
        mDialog._setBackgroundColor(Color.TRANSPARENT)
        mDialog._setGravity(Gravity.BOTTOM)

        mDialog.findViewById<TextView>(R.id.tv_account).apply {
            text = "账号：${data.phone}"
        }

        mDialog.findViewById<TextView>(R.id.tv_pwd).apply {
            // pwdPlain is displayed as it is; tv_copy copies only the password, not the account,
            // before dismissing.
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
        // DateSelectDialog reports through its generic callback; the object must be a String array
        // with at least two entries, which become the callback's start and end arguments.
        val dialog = DateSelectDialog(activity)
        dialog._setOnCallBackListener { _, o ->
            val ss = o as Array<String>
            callback.invoke(ss[0], ss[1])
        }

        // Passing null clears any dismiss handler, so the default argument means no dismiss
        // notification.
        dialog.setOnDismissListener(dismiss)

        dialog.show()
    }


    /**
     * Returns an unshown, centered image-advert dialog.
     */
    fun getHomeScreen(activity: Activity, item: HomeEntity.BannerAdvert): Dialog {
        val dialog = BaseDialog(activity)

        dialog.setContentView(R.layout.dialog_home_screen)
        // 灰色主题下将弹窗去色
        dialog.window?.decorView?.let { decorView ->
            if (UserInfoManager.isGrayTheme()) {
                // Saturation 0 turns every colour to grey; drawing the decor view through a
                // hardware layer with this paint applies the filter to the whole dialog, its
                // children included.
                val paint = Paint()
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(matrix)
                decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        // 0 is fully transparent, the same value as Color.TRANSPARENT used elsewhere.
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.CENTER)
        // The image is centre-cropped first and then given 16 dp rounded corners, so the rounding
        // is applied to the already cropped bitmap.
        dialog.findViewById<ImageView>(com.melvozo.business.R.id.iv_image).let { imageView ->
            Glide.with(imageView)
                .load(item.adFrontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(16)))))
                .into(imageView)
        }

        // A tap passes the tapped view to item.clickAdvert and then dismisses; the close icon only
        // dismisses.
        dialog.findViewById<ImageView>(com.melvozo.business.R.id.iv_image).setOnClickListener {
            item.clickAdvert(it)
            dialog.dismiss()
        }

        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * Returns an unshown notice dialog whose body is HTML rendered in a WebView.
     */
    fun getHomeNotify(activity: Activity, data: HomeEntity.BannerAdvert): Dialog {
        val dialog = BaseDialog(activity)

        dialog.setContentView(R.layout.dialog_home_notice)
        // 灰色主题下将弹窗去色
        dialog.window?.decorView?.let { decorView ->
            if (UserInfoManager.isGrayTheme()) {
                val paint = Paint()
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(matrix)
                decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        dialog._setBackgroundColor(0)
        // Non-cancelable: tv_confirm is the way to close it, and that same tap reports the notice
        // as confirmed.
        dialog.setCancelable(false)

        val webView = dialog.findViewById<WebView>(com.melvozo.business.R.id.webView)
        // Both the WebView colour and its background drawable alpha are cleared, so the
        // transparent dialog background shows through behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.background?.alpha = 0

        // noticeContent is inserted as raw HTML inside a body with zero margin and padding, so its
        // own markup decides the layout.
        val html = """<html><body style="margin:0;padding:0">${data.noticeContent}</body></html>"""
        // With a null base URL the WebView loads the page as about:blank, so relative links in the
        // content have no base to resolve against.
        webView.loadDataWithBaseURL(null, html,"text/html", "UTF-8", null)

        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            // The confirm request carries advId set to data.id; dismiss follows the call directly
            // and nothing here reacts to the request's result.
            LoadData<Void>(Api.ConfirmNotice)._refreshData(Pair("advId", data.id))
            dialog.dismiss()
        }

        return dialog
    }

    // 显示视频生成成功
    fun showAiVideoSuccess(activity: Activity, callback: () -> Unit) {
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_video_success)
            _setBackgroundColor(0)
        }

        // Dismisses before running the callback, so whatever it opens appears after this dialog
        // has closed.
        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }

        dialog.show()
    }

    // 显示作图成功
    fun showMaterialSuccess(activity: Activity) {
        // Plain success notice; confirm only dismisses and nothing is reported back.
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_material_success)
            _setBackgroundColor(0)
        }

        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // 显示视频下载进度
    fun showVideoDownload(activity: Activity, videoUrl: String, isAiVideo: Boolean, callback: () -> Unit = {}) {
        // An empty URL aborts with a toast before any dialog is created.
        if (videoUrl.isEmpty()) {
            activity.toast("视频地址不存在")
            return
        }

        // A full-screen transparent loading dialog that cannot be cancelled; nothing in this
        // function dismisses it, so VideoDownloadListener, which receives it, has to close it.
        BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()

            // The single URL is wrapped in a one-element list to use the multi-file download
            // overload.
            DownloadUtils.download(mutableListOf(videoUrl), VideoDownloadListener(activity, this, isAiVideo, callback))
        }
    }

    // 显示授权书下载进度
    fun showDownloadAgree(activity: Activity) {
        // Same non-cancelable loading dialog as the video download; closing it is left to
        // AgreeDownloadListener, which receives it.
        BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()

            // Downloads a fixed PDF under a fixed local file name.
            DownloadUtils.download(
                "https://files.example/docs/agreement.pdf",
                "授权书.pdf",
                AgreeDownloadListener(activity, this)
            )
        }
    }

    // 显示素材分享下载进度
    fun showMaterialShareOrDownload(activity: Activity, type: Int, item: MaterialListEntity.Item, data: MaterialQRCodeEntity?) {
        // A null or empty imageList aborts with a toast before the loading dialog appears.
        if (item.imageList.isNullOrEmpty()) {
            activity.toast("素材不存在")
            return
        }

        val dialog = BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()
        }

        // tv_progress inside the loading dialog is handed to the listener so it can show download
        // progress.
        val tvWarp = dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_progress)

        val fileList = mutableListOf<String>()
        // type 0 downloads every image in the group; 1 and 2 download only the first. Any other
        // value leaves fileList empty, and the download call below still runs.
        when (type) {
            0 -> item.imageList!!.forEach {// 下载一组图片
                fileList.add(it)
            }
            // first() cannot hit an empty list here because the empty case returned above.
            1 -> fileList.add(item.imageList!!.first())
            2 -> fileList.add(item.imageList!!.first())
        }
        // The QR data, type, item and loading dialog all go to MaterialShareDownloadListener along
        // with the file list.
        DownloadUtils.download(fileList, MaterialShareDownloadListener(data, activity, type, tvWarp, item, dialog))
    }

    fun <T> selectItem(activity: Activity, title: String, list: List<T>?, current : T? = null, callback: (item: T) -> Unit) {
        // A null or empty list shows a toast and no dialog.
        if (list.isNullOrEmpty()) {
            activity.toast("无可选择项")
            return
        }

        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_item)
            _setBackgroundColor(0)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(com.melvozo.business.R.id.tv_title).text = title
        }

        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        // choose starts from current, so submitting without tapping returns the preselected value;
        // both lambdas below capture this local.
        var choose : T? = current

        // ItemSelectAdapter reports taps through the lambda, each one overwriting choose, so the
        // last tap wins.
        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = ItemSelectAdapter(list) {
            choose = it
        }

        dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_submit).setOnClickListener {
            // With no current value and no tap yet there is nothing to return, so the dialog stays
            // open after the toast.
            if (choose == null) {
                activity.toast("请选择")
                return@setOnClickListener
            }

            callback.invoke(choose!!)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Same flow as selectItem, fixed to ItemData and using ItemSelectAdapter2.
     */
    fun selectItem2(activity: Activity, title: String, list: List<ItemData>?, current : ItemData? = null, callback: (item: ItemData) -> Unit) {
        if (list.isNullOrEmpty()) {
            activity.toast("无可选择项")
            return
        }

        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_item)
            _setBackgroundColor(0)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(com.melvozo.business.R.id.tv_title).text = title
        }

        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        var choose : ItemData? = current

        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = ItemSelectAdapter2(list) {
            choose = it
        }

        dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_submit).setOnClickListener {
            if (choose == null) {
                activity.toast("请选择")
                return@setOnClickListener
            }

            callback.invoke(choose!!)
            dialog.dismiss()
        }

        dialog.show()
    }

    fun <T> selectSearchItem(activity: Activity, title: String, list: List<T>?, current : T? = null, callback: (item: T) -> Unit) {
        if (list.isNullOrEmpty()) {
            activity.toast("无可选择项")
            return
        }

        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_search_item)
            _setBackgroundColor(0)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(com.melvozo.business.R.id.tv_title).text = title
        }

        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        var choose : T? = current

        val edit = dialog.findViewById<EditText>(com.melvozo.business.R.id.edit_name)
        // SearchItemAdapter receives the search EditText and reports tapped items through the
        // lambda into choose.
        val adapter = SearchItemAdapter<T>(edit) {
            choose = it
        }
        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = adapter
        // The full list is handed over after the adapter is attached to the RecyclerView.
        adapter._setItemToUpdate(list)
        dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_submit).setOnClickListener {
            if (choose == null) {
                activity.toast("请选择")
                return@setOnClickListener
            }

            // 过滤后已不在列表中的选项视为未选择
            if (!adapter.listData.contains(choose)) {
                activity.toast("请选择")
                return@setOnClickListener
            }

            callback.invoke(choose!!)
            dialog.dismiss()
        }

        dialog.show()
    }

    /** Picks a bank from list by name (searchable). */
    fun showBankSelectDialog(activity: Activity, list: List<BankListEntity>?, callback: (BankListEntity) -> Unit) {
        // Banks without a name are dropped; the picker works on name strings, and the chosen name
        // is mapped back to the first bank with that name, so duplicate names resolve to the
        // earliest entry.
        selectSearchItem(activity, "选择银行", list?.mapNotNull { it.name }) { name ->
            list?.firstOrNull { it.name == name }?.let(callback)
        }
    }

    /**
     * Read-only coupon list in a bottom sheet; both buttons only dismiss.
     */
    fun showGoodsCoupon(activity: Activity, data: List<GoodsCouponEntity>) {
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_goods_coupon)
            _setBackgroundColor(0)
            _setGravity(Gravity.BOTTOM)
        }

        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = GoodsCouponAdapter(data)
        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }


    fun showOrderCoupon(activity: Activity, data: OrderPreviewEntity?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_order_coupon)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            CouponAdapter(data?.couponList)
        // discountCoupon is shown after a minus and a yuan sign, so 5.00 appears as -¥5.00.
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

        // The two layouts behave as a radio pair: selecting one clears the other.
        layout1.setOnClickListener {
            layout1.isSelected = true
            layout2.isSelected = false
        }


        layout2.setOnClickListener {
            layout2.isSelected = true
            layout1.isSelected = false
        }


        // layout_1 reports 0 and layout_2 reports 1; with neither selected no callback fires, but
        // the dialog still closes.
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
        // Delegates to AfterLogisticsUploadDialog; its callback arguments are ignored and turned
        // into a plain callback().
        val dialog = AfterLogisticsUploadDialog(activity, isShareOrder)
        dialog._setOnCallBackListener { _, _ -> callback.invoke() }
        dialog.showDialog(refundOrderSn)
    }

    // dialog_visitor_login
    fun showVisitorLogin(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_visitor_login)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        // Confirm closes the dialog, then asks DBManager for stored accounts: an empty result
        // opens LoginActivity, otherwise AccountSwitchActivity with a boolean extra set to true.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            DBManager.getAccounts {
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

    /**
     * Reports 1 for tv_shareWx and 2 for tv_shareWWx, each before dismissing; close reports
     * nothing.
     */
    fun showShareMaterial(activity: Activity, callback: (Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_share_material_select)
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

    fun showShareVideo(activity: Activity, callback: (Int) -> Unit) {
        // Same share choices and codes as showShareMaterial, with the dialog_base style.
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

        // Calendar.MONTH is zero-based, so month1 is 0 for January, while month holds the
        // one-based value later passed to callback.
        val year1 = Calendar.getInstance().get(Calendar.YEAR)
        val month1 = Calendar.getInstance().get(Calendar.MONTH)
        var year = year1
        var month = month1 + 1

        val recyclerView1 = dialog.findViewById<RecyclerView>(R.id.recyclerView1)
        recyclerView1.layoutManager = _PickerLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false,
            5,
            0.3f,
            0.8f
        ).apply {
            // Years are listed from 2018 upward, so picker position p maps to 2018 + p; position 3
            // is 2021.
            _setOnSelectedViewListener { view, position ->
                year = position + 2018
            }
        }
        // The year list ends at the current year, so no later year can be chosen.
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
            // Position p maps to month p + 1, so position 2 reports March as 3.
            _setOnSelectedViewListener { view, position ->
                month = position + 1
            }
        }
        recyclerView2.adapter = SelectMonthMonthAdapter((1..12).map { index -> index.toString() })

        // Scrolling moves the pickers to today's year and month; year and month already hold those
        // values before any selection listener fires.
        dialog.findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(year1 - 2018)
        dialog.findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(abs(month1))

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // Submit passes the year and the one-based month, then dismisses.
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
        // The year list covers the current year and the seven before it, eight entries; position p
        // maps to minYear + p.
        var minYear = year1 - 7
        // calendar tracks the picked date for the future-date check on submit; it starts at the
        // moment the dialog opens, including time of day.
        var calendar = Calendar.getInstance()
        // The day list starts with the current month's length and is replaced when a month with a
        // different length is picked.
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
                // Year changes go only into year and calendar; the day list is not rebuilt here.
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
            // Reselecting the month already held returns early, leaving calendar and the day list
            // untouched.
            _setOnSelectedViewListener { view, position ->
                if (month == position + 1) {
                    return@_setOnSelectedViewListener
                }
                month = position + 1
                // rebuild day adapter
                val targetDay = calendar.get(Calendar.DAY_OF_MONTH)
                // Day is set to 1 before changing MONTH so the lenient Calendar cannot roll over
                // into the next month; the old day is then clamped, so 31 moving into a 30-day
                // month becomes min(31, 30) = 30.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.MONTH, position)
                val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                calendar.set(Calendar.DAY_OF_MONTH, min(targetDay, maxDay))
                // The day adapter is rebuilt only when the length differs, e.g. 31 to 30 days, not
                // between two 31-day months.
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
                // Position p maps to day p + 1, which is also written into calendar for the submit
                // check.
                calendar.set(Calendar.DAY_OF_MONTH, day)
            }
        }
        recyclerView3.adapter = dayAdapter

        // Initial scroll targets today's year, month and day; positions are zero-based, hence
        // year1 - minYear, month1 and day1 - 1.
        dialog.findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(year1 - minYear)
        dialog.findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(month1)
        dialog.findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(day1 - 1)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
            // calendar keeps the time of day from when the dialog opened, so picking today passes
            // while any later date shows the getOut string and keeps the dialog open.
            if (calendar.timeInMillis > System.currentTimeMillis()) {
                activity.toast(activity.getString(R.string.getOut))
                return@setOnClickListener
            }
            // Month and day are zero-padded to two digits, so 3 and 7 become 03 and 07.
            callback(year, "%02d".format(month), "%02d".format(day))
            dialog.dismiss()
        }
        dialog.show()
    }



    private fun onSelectDayClose(dialog: BaseDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Reads year, month and day from Ref.IntRef boxes, so it sees whatever the picker listeners
     * last wrote into them.
     */
    private fun onSelectDaySubmit(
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
        // Manual zero padding: 9 becomes 09 while 10 stays 10.
        val monthText = if (month.element > 9) month.element.toString() else "0" + month.element
        val dayText = if (day.element > 9) day.element.toString() else "0" + day.element
        callback(year.element, monthText, dayText)
        dialog.dismiss()
    }

    /**
     * Shows an example image by drawable id; confirm only dismisses.
     */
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
        // tv_value is filled only by the keypad buttons below, not by typing.
        val tvValue: TextView = dialog.findViewById(R.id.tv_value)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val text = tvValue.text.toString()
            // Empty input keeps the dialog open; any other value is reformatted with one decimal
            // place, so 75 becomes 75.0 and 75.5 stays 75.5.
            if (text.isEmpty()) {
                (activity).toast("请输入宝宝身高")
            } else {
                val temp = if (text.isBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(text))
                callback.invoke(temp)
                dialog.dismiss()
            }
        }

        // Keypad: at most three integer digits or one decimal digit
        val controller = View.OnClickListener {
            val temp = tvValue.text.toString()
            // Once a point exists, a single digit after it blocks further digits; 75.5 has one
            // character after the point, so the next digit is ignored.
            if (temp.contains(".")) {
                if (temp.length - temp.lastIndexOf(".") - 1 >= 1) return@OnClickListener
            } else {
                // Without a point, three characters block further digits, so 999 is the largest
                // whole number that can be entered.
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
            // After each digit the text is re-parsed and reformatted with 0.#, which drops leading
            // zeros and a trailing .0: 0 then 7 shows 7, and 75. then 0 shows 75. The exact text
            // 0.0 is left as it is.
            val curr = tvValue.text.toString()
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
        // A second point is ignored; the point is appended without reformatting so a value like
        // 75. can stay on screen.
        dialog.findViewById<View>(R.id.tv_point).setOnClickListener { view ->
            val temp = tvValue.text.toString()
            if (temp.contains(".")) return@setOnClickListener
            tvValue.append(".")
        }
        dialog.findViewById<View>(R.id.tv_clear).setOnClickListener {
            // Clearing empties the value, which makes confirm show the empty-input toast.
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
        // The callback runs before dismiss; cancel only dismisses.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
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
        // The watcher is registered before the initial text is set, so it also sees the prefilled
        // value.
        editText.addTextChangedListener(InputNumberTextWatcher(tvConfirm))
        // A value of exactly "0" opens the field empty so the hint shows; other values go through
        // _EditTexts.setText.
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
            // Text that is not an Int, or is zero or negative, is rejected: "12" passes while "0"
            // and "1.5" fail, and digits beyond Int range fail because toIntOrNull returns null.
            if ((text.toIntOrNull() ?: 0) <= 0) {
                activity.toast("只能输入正整数")
                return@setOnClickListener
            }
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
        // The confirm view goes to InputTextWatcher, registered before any text is entered.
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

            // A maxLength of zero or less turns the length check off; otherwise maxLength 10
            // rejects an 11-character entry. The message text does not use title.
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
        // Non-cancelable and returned unshown, so the caller decides when it appears.
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_agreement_sign)
        dialog._setBackgroundColor(0)
        dialog.setCancelable(false)
        val adapter = SignAgreementAdapter(list, activity)
        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Confirm reads isSign from each item in adapter.listData at tap time; any unsigned
            // item blocks with a toast listing their agreementName values joined by commas.
            val unChecked = adapter.listData.filter { !it.isSign }
            if (unChecked.isNotEmpty()) {
                activity.showToast("您有:[${unChecked.joinToString(",") { it.agreementName }}]未确认签约，请先查看并确认")
                return@setOnClickListener
            }
            dialog.dismiss()
            callback()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
            // Declining dismisses and then exits the whole app through SystemExitManager.
            SystemExitManager.exitSystem()
        }
        return dialog
    }

    fun showPriceChangeDialog(activity: Activity, callback: (index: Int, value: String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_price_change)
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.BOTTOM)
        // The extra hint is made visible only when the dialog is opened from GoodsDetailActivity.
        if (activity is GoodsDetailActivity) {
            dialog.findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
        }
        val tvRatio: TextView = dialog.findViewById(R.id.tv_ratio)
        val tvValue: TextView = dialog.findViewById(R.id.tv_value)
        val tvName: TextView = dialog.findViewById(R.id.tv_name)
        val editText: EditText = dialog.findViewById(R.id.edit_value)
        val tvUnit: TextView = dialog.findViewById(R.id.tv_unit)

        tvRatio.setOnClickListener {
            selectPercentMode(tvRatio, tvValue, tvName, editText, tvUnit, it)
        }
        tvValue.setOnClickListener {
            selectAmountMode(tvRatio, tvValue, tvName, editText, tvUnit, it)
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismissPriceChangeDialog(dialog, it)
        }

        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            submitPriceChange(editText, activity, tvRatio, callback, tvValue, dialog, it)
        }
        // performClick runs the ratio listener once, so the dialog opens in percent mode with its
        // title, hint and unit already set.
        tvRatio.performClick()
        dialog.show()
    }

// Helpers that build and show the app's dialogs.

    private fun selectPercentMode(
        percent: TextView,
        amount: TextView,
        tvTitle: TextView,
        edit: EditText,
        tvUnit: TextView,
        view: View
    ) {
        // Switching mode clears the entered value, so a number typed as a percentage cannot be
        // submitted as an amount.
        percent.isSelected = true
        amount.isSelected = false
        tvTitle.text = "加价比例"
        edit.hint = "请输入加价比例"
        edit.setText("")
        tvUnit.text = "%"
    }

    private fun selectAmountMode(
        percent: TextView,
        amount: TextView,
        tvTitle: TextView,
        edit: EditText,
        tvUnit: TextView,
        view: View
    ) {
        // Amount mode labels the field as an amount and switches the unit to yuan.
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

        // Percent mode reports index 2 and amount mode index 1; the value is passed as typed, with
        // no numeric check beyond being non-empty.
        if (percent.isSelected) {
            callback(2, value)
        } else if (amount.isSelected) {
            callback(1, value)
        }
        // With neither tab selected no callback fires but the dialog still closes; the
        // performClick at open leaves percent selected.
        dialog.dismiss()
    }

    fun showRebateDialog(activity: Activity, list: List<GoodsRebateEntity>) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_goods_rebate)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)

        val recyclerView: RecyclerView = dialog.findViewById(R.id.recyclerView)
        // Read-only rebate list; confirm only dismisses.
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


        // The adapters receive the lists exactly as passed, possibly null.
        val categoryAdapter = MaterialCategoryAdapter(categorys)
        val recyclerViewCategory: RecyclerView = dialog.findViewById(R.id.recyclerViewCategory)
        recyclerViewCategory.adapter = categoryAdapter

        val brandAdapter = MaterialBrandAdapter(brands)
        val recyclerViewBrand: RecyclerView = dialog.findViewById(R.id.recyclerViewBrand)
        recyclerViewBrand.adapter = brandAdapter
        // The brand section is hidden when brands is null or empty.
        if (brands.isNullOrEmpty()) {
            dialog.findViewById<View>(R.id.layout_brand).visibility = View.GONE
        } else {
            dialog.findViewById<View>(R.id.layout_brand).visibility = View.VISIBLE
        }

        // Reset clears only isPreSelect, the pending choice; isSelect, the applied filter, is
        // untouched until confirm, so closing after a reset keeps the previous filter.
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
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {

            // Confirm commits each item's isPreSelect into isSelect and collects the selected
            // items, so the callback receives exactly what was pending.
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
        // A null data hands the adapter a null goods list.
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
        Glide.with(ivImage)
            .load(data?.ruleImage?.refererUrl())
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
            .into(ivImage)

        dialog.findViewById<TextView>(R.id.tv_name).text = data?.ruleName
        dialog.findViewById<TextView>(R.id.tv_price).text = data?.priceBundle
        val tvCount = dialog.findViewById<TextView>(R.id.tv_count)
        dialog.findViewById<View>(R.id.iv_del).setOnClickListener {
            // Non-numeric text counts as 1 and the count cannot drop below 1: at 1 the minus
            // button does nothing, and 3 becomes 2.
            val count = tvCount.text.toString().toIntOrNull() ?: 1
            var newCount = count - 1
            if (newCount < 1) return@setOnClickListener
            tvCount.text = newCount.toString()
        }
        dialog.findViewById<View>(R.id.iv_add).setOnClickListener {
            val count = tvCount.text.toString().toIntOrNull() ?: 1
            // Plus adds one to the parsed count, treating unreadable text as 1.
            var newCount = count + 1
            tvCount.text = newCount.toString()
        }
        // tv_add reports 1 and tv_submit reports 2, both with the count passed as text before
        // dismissing.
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
        // The callback runs before dismiss; cancel only dismisses.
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
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val message = editMessage.text.toString()
            // An empty note keeps the dialog open; only isEmpty is checked, so whitespace-only
            // text is accepted.
            if (message.isEmpty()) {
                activity.toast("请输入备注信息")
                return@setOnClickListener
            }

            dialog.dismiss()
            callback(message)

        }
        dialog.show()
    }

    /**
     * Shared by showShareStore and showKefuCardDialog. From API 29 the view is saved without
     * asking; below that, WRITE_EXTERNAL_STORAGE is requested first and a refusal only shows a
     * toast.
     */
    private fun saveGallery(activity: Activity, dialog: Dialog, viewScreen: View) {
        if (Build.VERSION.SDK_INT >= 29) {
            _Bitmaps.saveBitmapToGallery(viewScreen)
            Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            // The activity must be a FragmentActivity, or this cast throws.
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

    fun showTaskGiftDialog(activity: Activity, list: List<TaskListEntity.Task>?, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_task_gift)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.setCancelable(false)
        // Tasks are joined with commas: each starts with its ruleName, followed on the next line
        // by its rule item types, or by its option texts when config.typeList contains All, or
        // nothing else. A null list leaves tv_name empty.
        dialog.findViewById<TextView>(R.id.tv_name).text = list?.joinToString(",") {
            if (it.ruleItemTypeList.size > 0) {
                it.ruleName + "\n" + it.ruleItemTypeList.joinToString { "    " + it }
            } else {
                // config must be non-null whenever ruleItemTypeList is empty, because of the !!
                // here.
                if (it.config!!.typeList.contains("All")) {
                    var goodsNice = ""
                    it.ruleItemOptionDtoList.forEach {
                        // Option texts are concatenated on one line, each prefixed by four spaces,
                        // with no separator between them.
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
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            callback()
        }
        dialog.show()
    }


    /**
     * 确认提交隐私
     */
    fun showConfirmPrivateDialog(activity: Activity, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm_private)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val tvMessage = dialog.findViewById<TextView>(R.id.tv_message)
        // Builds one span: plain text, then two titles coloured with font_themeBlack, each
        // clickable and opening WebActivity with an article type extra, its title and EXTRA-ID 1
        // or 2.
        tvMessage.text = _Span.newSpan("为了更好地保障您的合法权益，请阅读并同意以下协议")
            .append("《平台服务协议》")
            .setTextColor(activity.resources.getColor(R.color.font_themeBlack))
            .setOnClickListener(tvMessage) {
                Intents.internalStartActivity(
                    activity,
                    WebActivity::class.java,
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "平台服务协议",
                    "EXTRA-ID" to "1"
                )
            }
            .append("和")
            .append("《个人信息保护政策》")
            .setTextColor(activity.resources.getColor(R.color.font_themeBlack))
            .setOnClickListener(tvMessage) {
                Intents.internalStartActivity(
                    activity,
                    WebActivity::class.java,
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "个人信息保护政策",
                    "EXTRA-ID" to "2"
                )
            }
            .build()
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Confirm dismisses and then runs the callback; cancel only dismisses.
            dialog.dismiss()
            callback()
        }
        dialog.show()
    }
    /**
     * 保存密码提示
     */
    fun showSavePwdDialog(activity: Activity, callback: (selected: Boolean) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_save_pwd)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val tvSelect = dialog.findViewById<TextView>(R.id.tv_select).apply {
            // The option starts selected and toggles on each tap; confirm reports its state after
            // dismissing.
            this.isSelected = true
            setOnClickListener { this.isSelected = !this.isSelected }
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            callback(tvSelect.isSelected)
        }
        dialog.show()
    }

    /**
     * 任务合同签署
     */
    fun showTaskAgreement(
            activity: BaseActivity,
            agreementTitle: String,
            displayActivityId: String?,
            callback: () -> Unit
    ) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_task_agreement_sign)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.setCancelable(false)
        // Titles longer than 8 characters stay on one line; shorter ones put the reminder text on
        // a second line after the closing bracket.
        if (agreementTitle.length > 8) {
            dialog.findViewById<TextView>(R.id.tv_title).text = "《$agreementTitle》签约提醒"
        } else {
            dialog.findViewById<TextView>(R.id.tv_title).text = "《$agreementTitle》\n签约提醒"
        }
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_confirm).apply {
            setOnSingleClickListener {
                dialog.dismiss()
                callback()
            }
        }
        dialog.show()
    }

    /**
     * 修改账号
     */
    fun showModifyAccountDialog(activity: BaseActivity, account: String, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_modify_account)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        // Non-cancelable: cancel and confirm are the exits, and confirm also runs the callback
        // after dismissing.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_account).text = account
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            callback()
        }
        dialog.show()
    }

    /**
     * 选择Tab列表
     */
    fun <T> showSelectTabList(
            activity: Activity,
            title: String,
            list: List<T>?,
            current: T? = null,
            callback: (T) -> Unit
    ) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_tab)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        var currentItem: T? = current
        dialog.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The adapter updates the selected item when a row is tapped
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // A null list shows no rows.
                override fun getItemCount(): Int = list?.size ?: 0

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // Rows are bare TextViews created in code, with default layout and styling.
                    return object : RecyclerView.ViewHolder(TextView(parent.context)) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = list!![position]
                    (holder.itemView as TextView).apply {
                        // Rows show item.toString(), so the label comes from T's toString.
                        text = item.toString()
                        // Selection compares with equals against currentItem; a tap stores the
                        // item and rebinds the list so only matching rows appear selected.
                        isSelected = item == currentItem
                        setOnClickListener {
                            currentItem = item
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // With no preset current and no tap, submit only toasts and keeps the dialog open.
            if (currentItem == null) activity.toast("请选择")
            else {
                callback(currentItem!!)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * 视频课程
     * 0：上传 1：拍摄 2：示例
     */
    fun showVideoCourseDialog(activity: Activity, callback: (type: Int) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_video_course)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // The demo entry reports 2 but leaves the dialog open, as does the readme link; upload (0)
        // and camera (1) close it.
        dialog.findViewById<View>(R.id.layout_demo).setOnClickListener {
            callback(2)
        }
        dialog.findViewById<View>(R.id.tv_hint).setOnClickListener {
            Intents.internalStartActivity(activity, AiDigitalReadmeActivity::class.java)
        }
        dialog.findViewById<View>(R.id.tv_upload).setOnClickListener {
            callback(0)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_camera).setOnClickListener {
            callback(1)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 客服卡片
     */
    fun showKefuCardDialog(activity: Activity, data: HomeEntity.BannerAdvert) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_kefu_card)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        val ivImage = dialog.findViewById<ImageView>(R.id.iv_image)
        Glide.with(ivImage)
                .load(data.adFrontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(RoundedCorners(8.dp())))
                .into(ivImage)
        val layout_screenCapture = dialog.findViewById<View>(R.id.layout_screenCapture)
        // Saves layout_screenCapture through saveGallery and then dismisses here as well, whatever
        // saveGallery did.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            saveGallery(activity, dialog, layout_screenCapture)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 用户协议签署
     */
    fun showAgreement(activity: Activity, needSign: Boolean, data: ArticleEntity, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_agreement_sign_content)
        dialog.setCancelable(false)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = data.title
        val sb = StringBuilder()
        // contentType "1" wraps content as HTML inside a fixed device-width viewport; any other
        // type builds a page from image1 and image2, each skipped when blank, with CSS keeping
        // images within the screen width.
        if (data.contentType == "1") {
            sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">")
            sb.append(data.content)
            sb.append("</body></html>")
        } else {
            sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                    "minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head>" +
                    "<body style=\"margin:0;padding:0\">")
            try {
                if (!data.image1.isNullOrBlank()) sb.append("<img src=\"${data.image1}\">")
                if (!data.image2.isNullOrBlank()) sb.append("<img src=\"${data.image2}\">")
            }catch (e:Exception){
                e.printStackTrace()
            }
            sb.append("</body></html>")
        }
        // With a null base URL the page loads as about:blank, so image URLs must be absolute to
        // load.
        dialog.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_confirm).apply {
            // needSign switches confirm between signing, which runs the callback and then closes,
            // and a plain close labelled as already signed.
            if (needSign) {
                text = "确认签署"
                setOnClickListener {
                    callback()
                    dialog.dismiss()
                }
            } else {
                text = "已签署"
                setOnClickListener { dialog.dismiss() }
            }
        }
        dialog.show()
    }

    /**
     * 客服备注
     */
    fun showKefuRemark(activity: Activity, data: String?) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_kefu_remark)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        // A null remark leaves tv_message empty; both buttons only dismiss.
        dialog.findViewById<TextView>(R.id.tv_message).text = data
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

}
