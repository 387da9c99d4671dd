package com.syrazo.nestle.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.ui.ai.AiDigitalReadmeActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.setOnSingleClickListener
import com.zhusx.kotlin.toast

object DialogUtils {
    /**
     * 确认提交隐私
     */
    fun showConfirmPrivateDialog(activity: Activity, callback: () -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm_private)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val tvMessage = dialog.findViewById<TextView>(R.id.tv_message)
        // Two tappable spans, each opening WebActivity for article id 1 or 2; tapping them leaves
        // this dialog open.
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
        // callback runs only on confirm, after the dialog is dismissed.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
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
        // The option starts checked, and each tap flips it.
        val tvSelect = dialog.findViewById<TextView>(R.id.tv_select).apply {
            this.isSelected = true
            setOnClickListener { this.isSelected = !this.isSelected }
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            // Passes the state at the moment of confirming.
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
        // Back and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false)
        // Titles over 8 characters stay on one line; shorter ones break before 签约提醒.
        if (agreementTitle.length > 8) {
            dialog.findViewById<TextView>(R.id.tv_title).text = "《$agreementTitle》签约提醒"
        } else {
            dialog.findViewById<TextView>(R.id.tv_title).text = "《$agreementTitle》\n签约提醒"
        }
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        // callback runs only on confirm; cancel just dismisses.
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
        // Only the two buttons close it; callback runs only on confirm.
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
        // Selection is held outside the adapter so the submit button reads the last tapped row;
        // starts as current, which stays highlighted only if it equals an item in list.
        var currentItem: T? = current
        dialog.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The adapter updates the selected item when a row is tapped
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // A null list gives zero rows, so onBindViewHolder is never called and the list!!
                // below cannot throw.
                override fun getItemCount(): Int = list?.size ?: 0

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(TextView(parent.context)) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = list!![position]
                    (holder.itemView as TextView).apply {
                        text = item.toString()
                        // Matched by equals, so items need a meaningful equals for the highlight
                        // to show.
                        isSelected = item == currentItem
                        setOnClickListener {
                            currentItem = item
                            // Every row is rebound so the old highlight clears and the new one
                            // appears.
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // With nothing chosen the dialog stays open; on success the callback runs before
            // dismiss.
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
        // The demo tap and the readme link below leave the dialog open; only upload and camera
        // dismiss it.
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
        // The layout is handed to saveGallery before dismiss, while it is still on screen.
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
        // Only iv_close or tv_confirm closes it; back and outside taps do not.
        dialog.setCancelable(false)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_title).text = data.title
        val sb = StringBuilder()
        // contentType "1" means content is an HTML fragment placed into the body as is; any other
        // type shows image1 and image2 instead.
        if (data.contentType == "1") {
            sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">")
            sb.append(data.content)
            sb.append("</body></html>")
        } else {
            // The style keeps each image within the screen width at its own aspect ratio.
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
        // No base URL, so only absolute image and link addresses resolve.
        dialog.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_confirm).apply {
            // When no signing is needed, the button only dismisses and callback never runs.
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
        // A null remark shows as empty text.
        dialog.findViewById<TextView>(R.id.tv_message).text = data
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

}
