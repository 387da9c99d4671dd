package com.syrazo.nestle.tools

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsCouponEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.ItemData
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.toast

object DialogUtils {

    /**
     * Returns the dialog without showing it, and the caller must call show(). The list and
     * download helpers below show their dialogs themselves.
     */
    fun getHomeScreen(activity: Activity, item: HomeEntity.BannerAdvert): Dialog {
        val dialog = BaseDialog(activity)

        dialog.setContentView(R.layout.dialog_home_screen)
        // 灰色主题下将弹窗去色
        dialog.window?.decorView?.let { decorView ->
            if (UserInfoManager.isGrayTheme()) {
                val paint = Paint()
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                paint.colorFilter = ColorMatrixColorFilter(matrix)
                // A hardware layer whose paint has a zero-saturation colour filter draws the whole
                // decor view in grayscale, so images and web content in the dialog are desaturated
                // too.
                decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        dialog._setBackgroundColor(0)
        dialog._setGravity(Gravity.CENTER)
        dialog.findViewById<ImageView>(com.melvozo.business.R.id.iv_image).let { imageView ->
            Glide.with(imageView)
                .load(item.adFrontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(16)))))
                .into(imageView)
        }

        // The click is handled before dismiss, while the dialog and its views are still attached.
        dialog.findViewById<ImageView>(com.melvozo.business.R.id.iv_image).setOnClickListener {
            item.clickAdvert(it)
            dialog.dismiss()
        }

        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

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
        // The back key and outside taps cannot close the notice. Only the confirm button dismisses
        // it, so the ConfirmNotice request is sent whenever the notice is closed here.
        dialog.setCancelable(false)

        val webView = dialog.findViewById<WebView>(com.melvozo.business.R.id.webView)
        // The WebView and its background drawable are made transparent so the dialog layout shows
        // through behind the notice HTML.
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.background?.alpha = 0

        // Zero body margin and padding stop the default page margin from insetting the notice
        // content. The content is inserted into the markup as it is.
        val html = """<html><body style="margin:0;padding:0">${data.noticeContent}</body></html>"""
        webView.loadDataWithBaseURL(null, html,"text/html", "UTF-8", null)

        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            // The confirmation request is not awaited. The dialog closes right away whatever the
            // result.
            LoadData(Api.ConfirmNotice)._refreshData(Pair("advId", data.id))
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

        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            // Dismiss runs before the callback, so the dialog is already closing when the callback
            // opens anything new.
            dialog.dismiss()
            callback.invoke()
        }

        dialog.show()
    }

    // 显示作图成功
    fun showMaterialSuccess(activity: Activity) {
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
        // An empty URL only shows a toast. No dialog is shown and the callback is not invoked.
        if (videoUrl.isEmpty()) {
            activity.toast("视频地址不存在")
            return
        }

        BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            // This loading dialog cannot be cancelled, and nothing in this method dismisses it.
            // Only the listener that receives it holds a reference.
            setCancelable(false)
            show()

            DownloadUtils.download(mutableListOf(videoUrl), VideoDownloadListener(activity, this, isAiVideo, callback))
        }
    }

    // 显示授权书下载进度
    fun showDownloadAgree(activity: Activity) {
        BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()

            DownloadUtils.download(
                "https://files.example/docs/agreement.pdf",
                "授权书.pdf",
                AgreeDownloadListener(activity, this)
            )
        }
    }

    // 显示素材分享下载进度
    fun showMaterialShareOrDownload(activity: Activity, type: Int, item: MaterialListEntity.Item, data: MaterialQRCodeEntity?) {
        // A null or empty image list stops here, so the !! calls below cannot throw.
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

        val tvWarp = dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_progress)

        val fileList = mutableListOf<String>()
        // Type 0 downloads every image, while 1 and 2 download only the first. Any other type
        // leaves the list empty, but the loading dialog is already shown and the download is still
        // called.
        when (type) {
            0 -> item.imageList!!.forEach {// 下载一组图片
                fileList.add(it)
            }
            1 -> fileList.add(item.imageList!!.first())
            2 -> fileList.add(item.imageList!!.first())
        }
        DownloadUtils.download(fileList, MaterialShareDownloadListener(data, activity, type, tvWarp, item, dialog))
    }

    fun <T> selectItem(activity: Activity, title: String, list: List<T>?, current : T? = null, callback: (item: T) -> Unit) {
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

        // Starts from current, so submitting without tapping a row returns the preselected item.
        // With a null current, a selection is required.
        var choose : T? = current

        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = ItemSelectAdapter(list) {
            choose = it
        }

        dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_submit).setOnClickListener {
            if (choose == null) {
                activity.toast("请选择")
                return@setOnClickListener
            }

            // choose is a local var changed inside a lambda, so Kotlin cannot smart-cast it, even
            // after the null check above.
            callback.invoke(choose!!)
            dialog.dismiss()
        }

        dialog.show()
    }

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
        val adapter = SearchItemAdapter(edit) {
            choose = it
        }
        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = adapter
        // The list is set after the adapter is attached. The submit check reads adapter.listData
        // rather than list, so it sees what the adapter currently holds.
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

    fun showGoodsCoupon(activity: Activity, data: MutableList<GoodsCouponEntity>) {
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_goods_coupon)
            _setBackgroundColor(0)
            _setGravity(Gravity.BOTTOM)
        }

        // The coupon list is handed to the adapter as it is. Both buttons only close the dialog.
        dialog.findViewById<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = GoodsCouponAdapter(data)
        dialog.findViewById<View>(com.melvozo.business.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
