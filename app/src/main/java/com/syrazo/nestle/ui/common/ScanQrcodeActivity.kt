/*
 * Reads QR codes in two ways: from a live camera preview run by DefaultCameraScan, and from a
 * gallery image that is copied to the sandbox, compressed and then decoded with ZXing. onCreate
 * calls initUI, which wires the flashlight and gallery buttons and then creates the scanner and
 * starts the camera. If the camera permission is missing, it is requested first. When the answer
 * comes back, the camera is started again or, if the permission was refused, the screen closes.
 * The scanner lives in one nullable field, which the torch toggle uses and onDestroy releases.
 */
package com.syrazo.nestle.ui.common

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.king.zxing.util.PermissionUtils
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.SandboxTransformUtils
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener

@Deprecated("未使用")
class ScanQrcodeActivity: BaseActivity() ,CameraScan.OnScanResultCallback{

    /**
     * Stays null until initCameraScan runs; each use is either null-checked or a safe call.
     */
    private var mCameraScan: CameraScan?=null
    /**
     * Matched in onRequestPermissionsResult, so only the answer to this camera request is handled
     * here.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 0x86

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        initUI()
    }

    /**
     * Order matters here: initCameraScan must run before startCamera, because startCamera does
     * nothing while mCameraScan is null.
     */
    private fun initUI() = with(this) {
        findViewById<ImageView>(R.id.ivFlashlight).setOnClickListener {
            onClickFlashlight()
        }
        findViewById<ImageView>(R.id.iv_select).setOnClickListener {
            // Opens a picker for a single image, with no camera tile and with thumbnails loaded
            // through Glide.
            PictureSelector.create(this@ScanQrcodeActivity)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSandboxFileEngine { context, srcPath, mineType, call ->
                    call?.onCallback(srcPath,
                        SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))

                }.setMaxSelectNum(1)
                .setCompressEngine(CompressFileEngine { context, source, call ->
                    Luban.with(context).load(source).ignoreBy(100).setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {
                        }

                        override fun onSuccess(source: String?, compressFile: File) {
                            call?.onCallback(source, compressFile.absolutePath)
                        }

                        override fun onError(source: String, e: Throwable) {
                            call?.onCallback(source,null)
                        }

                    }).launch()

                }).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // Try to read a QR code from the picked image
                        val media = result?.firstOrNull() ?: return
                        // decodeFile returns null for a file it cannot decode, and that ends the
                        // callback without a scan.
                        val bitmap = BitmapFactory.decodeFile(media.availablePath) ?: return
                        getQRCodeText(bitmap)
                    }

                    override fun onCancel() {
                    }
                })
        }

        initCameraScan()
        startCamera()
    }

    private fun onClickFlashlight() {
        toggleTorchState()
    }

    private fun initCameraScan() {
        val previewView = findViewById<PreviewView>(R.id.previewView)
        mCameraScan = DefaultCameraScan(this, previewView!!)
        mCameraScan!!.setOnScanResultCallback(this)
    }

    /**
     * If the permission is not yet granted, only the request is sent. The camera then starts from
     * requestCameraPermissionResult, which calls this method again once access is granted.
     */
    private fun startCamera() {
        if (mCameraScan != null) {
            if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                mCameraScan!!.startCamera()
            } else {
                PermissionUtils.requestPermission(this,
                    Manifest.permission.CAMERA,
                    CAMERA_PERMISSION_REQUEST_CODE)
            }
        }
    }

    private fun releaseCamera() {
        mCameraScan?.release()
    }

    /**
     * Reads the current torch state, flips it and mirrors the new state in the button's selected
     * flag. For example, with the torch off, isTorch is false, so the torch is enabled and the
     * button becomes selected.
     */
    private fun toggleTorchState() {
        if (mCameraScan != null) {
            val isTorch = mCameraScan!!.isTorchEnabled
            mCameraScan!!.enableTorch(!isTorch)
            if(findViewById<ImageView>(R.id.ivFlashlight)!=null){
                findViewById<ImageView>(R.id.ivFlashlight).isSelected = !isTorch
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            requestCameraPermissionResult(permissions, grantResults)
        }
    }

    private fun requestCameraPermissionResult(permissions: Array<out String?>, grantResults: IntArray) {
        // A refusal closes the screen, because the preview cannot work without the camera.
        if (PermissionUtils.requestPermissionsResult(Manifest.permission.CAMERA,
                permissions,
                grantResults)
        ) {
            startCamera()
        } else {
            finish()
        }
    }

    override fun onScanResultCallback(result: Result?): Boolean {
        return false
    }

    override fun onDestroy() {
        // Releases the camera before the activity is torn down.
        releaseCamera()
        super.onDestroy()
    }

    /**
     * Returns the decoded text, or null when decoding throws, for example when no QR code is found
     * in the image.
     */
    internal fun getQRCodeText(result: Bitmap): String?{
        try {
            val reader = QRCodeReader()
            return reader.decode(getBinaryBitmap(result)).text
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies every pixel into a packed ARGB array whose row stride equals the width; a 4×3 bitmap
     * gives 12 ints. RGBLuminanceSource turns these into brightness values, and HybridBinarizer
     * reduces them to black and white for the reader.
     */
    private fun getBinaryBitmap(result: Bitmap): BinaryBitmap {
        val bitmap = result

        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val rgbLuminanceSource = RGBLuminanceSource(width, height, pixels)
        return BinaryBitmap(HybridBinarizer(rgbLuminanceSource))
    }

}
