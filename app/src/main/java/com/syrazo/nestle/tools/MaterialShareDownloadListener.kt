/*
 * Handles each file of a material download: the file at index 0 becomes a share picture, and every
 * later file is saved to the gallery as it is. The share picture is drawn onto a canvas, and the
 * base64 QR code is placed near its lower right corner. It is then set into an inflated
 * dialog_share_material layout with the store's details, and that layout is captured for saving or
 * sharing. composeFailed carries a failure of this step over to onDownloadSuccess.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.zhusx.core.utils._Bitmaps
import com.zhusx.kotlin.dp
import java.io.File

/**
 * type picks what happens to the composed picture: 0 saves it to the gallery, and 1 and 2 share it
 * to the session or timeline scene. Any other value does neither. item supplies the QR geometry,
 * and dialog is closed on success.
 */
class MaterialShareDownloadListener(
    private val data: MaterialQRCodeEntity?,
    private val activity: Activity,
    private val type: Int,
    private val tvProgress: TextView,
    private val item: MaterialListEntity.Item,
    private val dialog: BaseDialog
) : DownloadUtils.OnDownloadListener2 {
    /**
     * Set when composing the first file throws. It is never cleared, so it keeps the success
     * dialog from showing.
     */
    private var composeFailed = false

    override fun onDownloading(total: Int, progress: Int, file: File) {

        //输出需要裁切的图片
        val bitmap = BitmapFactory.decodeFile(file.path)
        if (progress == 0) {//位置0时是要去合成二维码的
            try {
                val outBitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888) // 创建一个新的和SRC长度宽度一样的位图
                val src = Rect(0, 0, bitmap.width, bitmap.height)
                val cv = Canvas(outBitmap)
                // Decoded bitmaps are immutable by default, so the image is redrawn into a new
                // ARGB_8888 bitmap of the same size that the QR code can be painted over.
                cv.drawBitmap(bitmap, null, src, null)
                data?.let {
                    val qrCode = _Bitmaps.base64ToBitmap(it.qrCode)
                    val qrSize = item.qrCodeSize.toIntOrNull() ?: 240
                    val qrRight = item.qrCodeRightSide.toIntOrNull() ?: 100
                    val qrBottom = item.qrCodeBottomSide.toIntOrNull() ?: 100
                    // Size and margins come from the item as strings, falling back to 240, 100 and
                    // 100 when they are not numeric. With those defaults on a 1080x1920 image, the
                    // QR code is stretched into the square from 740,1580 to 980,1820.
                    val destRect =
                        Rect(bitmap.width - qrSize - qrRight, bitmap.height - qrSize - qrBottom, bitmap.width - qrRight, bitmap.height - qrBottom)
                    cv.drawBitmap(qrCode, null, destRect, null)
                    //判断手机分辨率和物料的宽度进行比较，进行缩放操作
                }
                val dialogView: NestedScrollView = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_share_material, null, false) as NestedScrollView

                // Only an image wider than dp(360) times 1.2 is shrunk to dp(360) wide. When
                // dp(360) is 1080, a 2000-wide image passes 1296 and scales by 0.54, while a
                // 1200-wide image is kept as is.
                if (bitmap.width > dp(360) * 1.2) {  //1.2是容差
                    val scale: Float = dp(360) * 1.0f / bitmap.width
                    val matrix = Matrix()
                    matrix.postScale(scale, scale) // 长和宽放大缩小的比例
                    val newBm =
                        Bitmap.createBitmap(outBitmap, 0, 0, outBitmap.width, outBitmap.height, matrix, true)
                    dialogView.findViewById<ImageView>(R.id.iv_tempImage).setImageBitmap(newBm)
                } else {
                    dialogView.findViewById<ImageView>(R.id.iv_tempImage).setImageBitmap(outBitmap)
                }
                UserInfoManager.store?.let {
                    // shopNickName is preferred over shopName. The address reads
                    // areaName1-areaName2-areaName3, then a space and address.
                    dialogView.findViewById<TextView>(R.id.tv_tempStoreName).text = UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName
                    dialogView.findViewById<TextView>(R.id.tv_tempAddress).text = it.areaName1 + "-" + it.areaName2 + "-" + it.areaName3 + " " + it.address
                }
                val shareBitmap = Utils.getBitmap(dialogView)
                when (type) {
                    0 -> _Bitmaps.saveBitmapToGallery(activity, shareBitmap)
                    1 -> WXUtils.shareImage(shareBitmap, WXUtils.WXScene.WXSceneSession)
                    2 -> WXUtils.shareImage(shareBitmap, WXUtils.WXScene.WXSceneTimeline)
                }
            } catch (e: Exception) {
                composeFailed = true
                e.printStackTrace()
            }
        } else {
            // Files after the first get no QR code. The counter shows the 1-based index, so
            // progress 2 of total 5 reads "3/5".
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = "${progress + 1}/$total"
            _Bitmaps.saveBitmapToGallery(activity, bitmap)
        }
    }

    override fun onDownloadSuccess(list: List<File>) {
        dialog.dismiss()
        // The dialog always closes, but success is shown only for a gallery save whose composing
        // did not fail.
        if (type == 0 && !composeFailed) {
            DialogUtils.showMaterialSuccess(activity)
        }
    }
}
