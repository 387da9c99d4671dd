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
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.main.MainActivity
import com.melvozo.business.R as BusinessR
import com.zhusx.core.utils._Bitmaps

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
		dialog.setCancelable(isCancelable)

		// -1 is the no-icon marker; any other value goes straight to setImageResource.
		if (icon == -1) {
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).visibility = View.GONE
		} else {
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).visibility = View.VISIBLE
			dialog.findViewById<ImageView>(BusinessR.id.iv_image).setImageResource(icon)
		}

		// A null or empty title, including the default "", hides the title view.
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

		// With the default empty cancel name only the confirm button shows.
		if (btnCancelName.isNullOrEmpty()) {
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).visibility = View.GONE
		} else {
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).visibility = View.VISIBLE
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).text = btnCancelName
			// Cancel here only dismisses; use showConfirmDialog when the cancel button needs a
			// callback.
			dialog.findViewById<TextView>(BusinessR.id.tv_cancel).setOnClickListener {
				dialog.dismiss()
			}
		}

		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).text = btnConfirmName
		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).setOnClickListener {
			// Dismissed before the callback runs, so the callback may open another dialog.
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
		// Uses the same layout and rules as showAlertDialog, but cancel also runs cancelCallback
		// after dismissing.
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
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert2)
		dialog._setBackgroundColor(Color.TRANSPARENT)

		dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message

		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).text = btnText
		// Unlike the dialogs above, the callback runs first and the dialog is dismissed
		// afterwards.
		dialog.findViewById<View>(BusinessR.id.tv_confirm).setOnClickListener {
			callback()
			dialog.dismiss()
		}
		// The cancel button is always shown and wired; it never calls the callback.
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
		val dialog = BaseDialog(activity)
		// The only button is confirm, and it only dismisses.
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
		val dialog = BaseDialog(activity)
		dialog.setContentView(R.layout.dialog_alert_warning)
		dialog._setBackgroundColor(Color.TRANSPARENT)
		// Not cancelable, so the confirm button below is the only way out of this dialog.
		dialog.setCancelable(false)
		// Any flag other than 0, 1 or 2 leaves the image as the layout defines it.
		when (flag) {
			0 -> dialog.findViewById<ImageView>(BusinessR.id.iv_image)
				.setImageResource(R.drawable.ic_dialog_status_ok)
			1 -> dialog.findViewById<ImageView>(BusinessR.id.iv_image)
				.setImageResource(R.drawable.ic_dialog_status_warn)
			2 -> dialog.findViewById<ImageView>(BusinessR.id.iv_image)
				.setImageResource(R.drawable.ic_dialog_status_error)
		}
		dialog.findViewById<TextView>(BusinessR.id.tv_message).text = message
		// Confirm opens MainActivity and finishes the current activity rather than only dismissing
		// the dialog.
		dialog.findViewById<TextView>(BusinessR.id.tv_confirm).setOnClickListener {
			// 跳转到首页
			val intent = Intent(activity, MainActivity::class.java)
			// The extra key and value are passed exactly as they stand; MainActivity is started
			// with them on confirm.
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
		val dialog = BaseDialog(activity, R.style.dialog_base)
		dialog.setContentView(R.layout.dialog_share_store)
		dialog._setBackgroundColor(Color.TRANSPARENT)
		dialog._setGravity(Gravity.BOTTOM)
		dialog.findViewById<TextView>(BusinessR.id.tv_name).text =
			"${UserInfoManager.store?.shopNickName ?: data.shopName}"
		Glide.with(activity)
			.load(_Bitmaps.base64ToBitmap(data.qrCodeBase64))
			.into(dialog.findViewById<ImageView>(BusinessR.id.iv_image))
		dialog.findViewById<TextView>(BusinessR.id.tv_phone).text = data.phone
		dialog.findViewById<TextView>(BusinessR.id.tv_address).text = data.address

		// The sharing and saving paths all use this one view, so whatever it contains is what gets
		// sent or saved.
		val screenView = dialog.findViewById<View>(R.id.layout_screenCapture)
		dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
			// Session shares to a chat; Timeline, below, shares to the timeline.
			WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneSession)
			dialog.dismiss()
		}

		dialog.findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
			WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneTimeline)
			dialog.dismiss()
		}

		// This listener does not dismiss; the dialog is handed to saveGallery along with the view.
		dialog.findViewById<View>(BusinessR.id.tv_save).setOnClickListener {
			saveGallery(activity, dialog, screenView)

		}
		dialog.findViewById<View>(BusinessR.id.iv_close).setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}

}
