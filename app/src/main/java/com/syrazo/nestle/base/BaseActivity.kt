/*
 * Gives every subclass screen shared helpers built on library calls: one reused Toast, the title
 * bar's back button wired each time content is set, and two PictureSelector gallery flows. Both
 * flows copy picks into the app sandbox, run them through the Luban compressor, and report through
 * one shared listener. That listener reduces the picks to a list of paths and hands it to
 * onSelectPhotoForResult, which subclasses override. The crop flow also opens UCrop for the single
 * pick with a fixed aspect ratio.
 */
package com.syrazo.nestle.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.R
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropImageEngine
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.utils._Activitys

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * Base for the app's activities: a reused toast, the title bar's back button, full-screen layout,
 * photo pick and crop flows (the same as BaseFragment's) and leaving the app.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created on the first non-empty message and then reused, so a new message replaces the text
     * of the toast on screen instead of queuing a second one.
     */
    private var toast: Toast? = null

    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
            }
            toast?.setText(msg)
            toast?.show()
        }
    }

    override fun onClick(v: View) {}

    /**
     * This runs after each setContentView, so the button is looked up again whenever content is
     * replaced. Layouts without tv_titleBar_back get no listener, because findViewById returns
     * null.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        // The shared title bar's back button goes through onReturn.
        findViewById<View>(R.id.tv_titleBar_back)?.setOnClickListener { onReturn(it) }
    }

    /** The title bar's back button: closes the screen. */
    open fun onReturn(v: View) {
        finish()
    }

    /** Lays the content out under a transparent status bar. */
    fun initFullScreen() {
        _Activitys.setStatusBarTransparent(this)
    }

    /** Starts intent and hands its result to callback(requestCode, resultCode, data). */
    fun _startActivityForResult(intent: Intent, callback: (Int, Int, Intent?) -> Unit) {
        _Activitys.startActivityForResult(this, intent) { requestCode, resultCode, data -> callback(requestCode, resultCode, data) }
    }

    /** Closes every open screen; see SystemExitManager.exitSystem. */
    fun _exitSystem(isKillProcess: Boolean) {
        SystemExitManager.exitSystem(isKillProcess)
    }

    /**
     * Luban leaves files under 100 KB uncompressed. On an error the callback gets a null
     * compressed path, so compressPath stays empty and resultListener falls back to the cut or
     * sandbox path.
     */
    private fun compressEngine() = CompressFileEngine { context, source, callback ->
        Luban.with(context)
            .load(source)
            .ignoreBy(100)
            .setCompressListener(object : OnNewCompressListener {
                override fun onStart() {}

                override fun onSuccess(source: String?, compressFile: File) {
                    callback?.onCallback(source, compressFile.absolutePath)
                }

                override fun onError(source: String?, e: Throwable?) {
                    callback?.onCallback(source, null)
                }
            }).launch()
    }

    /**
     * Both selectPhoto and selectCropPhoto use this single listener. Cancelling does nothing, so
     * onSelectPhotoForResult is not called with an empty list.
     */
    private val resultListener = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(list: java.util.ArrayList<LocalMedia>) {
            // The compressed file is preferred, then the cropped file, then the sandbox copy.
            onSelectPhotoForResult(list.mapTo(mutableListOf()) { if (it.compressPath.isNullOrEmpty()) (if (it.cutPath.isNullOrEmpty()) it.sandboxPath else it.cutPath) else it.compressPath })
        }

        override fun onCancel() {}
    }

    /**
     * 选择图片-不裁剪
     * @param maxSelectNum 限制选择数量
     */
    fun selectPhoto(maxSelectNum: Int = 1) {
        // The sandbox engine copies each pick into the app's own storage, so the returned
        // sandboxPath is a file path the app can open directly.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .setMaxSelectNum(maxSelectNum)
            .setCompressEngine(compressEngine())
            .forResult(resultListener)
    }

    /**
     * 选择图片-裁剪
     * @param aspectRatioX 裁剪宽比例
     * @param aspectRatioY 裁剪高比例
     */
    fun selectCropPhoto(aspectRatioX: Float = 1f, aspectRatioY: Float = 1f) {
        // Cropping is limited to one photo per pick, so the list reaching onSelectPhotoForResult
        // holds at most one path.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .setMaxSelectNum(1)
            .setCropEngine { fragment, srcUri, destinationUri, dataSource, requestCode ->
                val uCrop = UCrop.of(srcUri, destinationUri, dataSource)
                uCrop.setImageEngine(object : UCropImageEngine {
                    override fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
                        Glide.with(context!!).load(url).into(imageView!!)
                    }

                    override fun loadImage(context: Context?, url: Uri?, maxWidth: Int, maxHeight: Int, call: UCropImageEngine.OnCallbackListener<Bitmap?>?) {
                        // Glide scales the bitmap to fit maxWidth by maxHeight before handing it
                        // to UCrop. If the target is cleared before it loads, UCrop receives null.
                        Glide.with(context!!).asBitmap().override(maxWidth, maxHeight).load(url)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    call?.onCall(resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    call?.onCall(null)
                                }
                            })
                    }
                })
                val options = UCrop.Options()
                // With free-style cropping off and the bottom controls hidden, the user cannot
                // change the frame's ratio. For example, selectCropPhoto(16f, 9f) always crops to
                // 16:9, and the defaults give a square.
                options.setFreeStyleCropEnabled(false)
                options.setHideBottomControls(true)
                // The crop is started on the picker's fragment with its requestCode, so UCrop's
                // result returns to PictureSelector. PictureSelector then finishes the flow
                // through resultListener.
                uCrop.withAspectRatio(aspectRatioX, aspectRatioY).withOptions(options)
                    .start(fragment.requireActivity(), fragment, requestCode)
            }
            .setCompressEngine(compressEngine())
            .forResult(resultListener)
    }

    /** Called with the picked photos' paths; subclasses override it to use them. */
    open fun onSelectPhotoForResult(filePath: MutableList<String>) {}
}
