/*
 * Base fragment that shows toasts, asks for image or camera permissions, and runs photo capture,
 * multi-pick and single cropped pick through PictureSelector. Picked files are copied into the app
 * sandbox, optionally cropped with UCrop, and compressed with Luban. The resulting file paths then
 * go to the onSelectPhotoForResult hook. Three lifecycle entry points (onResume,
 * setUserVisibleHint, onHiddenChanged) share the visibility flags and call onShowFragment with a
 * flag that is true only on the first showing. onDestroyView resets that state so a recreated view
 * counts as new.
 */
package com.syrazo.nestle.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.R
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropImageEngine
import com.zhusx.core.app._BaseFragment
import com.zhusx.core.manager._FileManager
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Permissions

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * Abstract base that also acts as a click listener with an empty onClick, so subclasses can pass
 * this to setOnClickListener and override only onClick.
 */
abstract class BaseFragment : _BaseFragment(), View.OnClickListener {

    // 是否能见当前fragment
    private var hasUserVisibleHint = false
    /**
     * Holds the last value given to setUserVisibleHint, while hasUserVisibleHint records whether
     * that method was called at all. onResume uses both to decide whether the hint applies, as in
     * a pager, or whether plain resumption means visible.
     */
    private var isVisibleToUser = false

    // 当前fragment是否是第一次进入
    private var mIsFirst = true

    /**
     * A single Toast is kept and reused, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    private var toast: Toast? = null
    //显示Toast
    fun showToast(msg: String?) {
        // A null or empty message is ignored and no toast is created.
        if (!msg.isNullOrEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(requireActivity(), "", Toast.LENGTH_SHORT)
            }
            toast?.setText(msg)
            toast?.show()
        }
    }
    /**
     * Unlike showToast, each call builds a new Toast from the toast_msg layout and writes the
     * message into its tv_name text view, so rapid calls queue one toast after another.
     */
    fun showCustomToast(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            var mToast = Toast(requireActivity())
            val toastRoot = LayoutInflater.from(requireActivity()).inflate(R.layout.toast_msg, null, false)
            mToast.setView(toastRoot)
            toastRoot.findViewById<TextView>(com.melvozo.business.R.id.tv_name).setText(msg)

            mToast.show()
        }
    }

    override fun onClick(v: View) {}

    /**
     * Chooses the permission set by SDK level: 34 and above asks for READ_MEDIA_IMAGES plus
     * READ_MEDIA_VISUAL_USER_SELECTED, 33 asks for READ_MEDIA_IMAGES alone, and 23 to 32 asks for
     * READ_EXTERNAL_STORAGE. Below 23 there are no runtime permissions, so the callback runs at
     * once.
     */
    fun requestImagePermission(callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= 34) {
            _Activitys.requestPermissionsResult(
                this,
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            ) { _, _, result ->
                val isAllow = result.all { it == PackageManager.PERMISSION_GRANTED }
                // The callback runs only when every requested permission came back granted. Any
                // single denial opens the app's settings page and shows a toast instead.
                if (isAllow) {
                    callback()
                } else {
                    _Permissions.goSettingPermission(requireActivity())
                    showToast("请授予图片文件完全访问权限")
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 33) {
                _Activitys.requestPermissionsResult(
                    this, arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                    )
                ) { _, _, result ->
                    val isAllow = result.all { it == PackageManager.PERMISSION_GRANTED }
                    if (isAllow) {
                        callback()
                    } else {
                        _Permissions.goSettingPermission(requireActivity())
                        showToast("请授予图片文件完全访问权限")
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    _Activitys.requestPermissionsResult(
                        this, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) { _, _, result ->
                        val isAllow = result.all { it == PackageManager.PERMISSION_GRANTED }
                        if (isAllow) {
                            callback()
                        } else {
                            _Permissions.goSettingPermission(requireActivity())
                            showToast("请授予图片文件完全访问权限")
                        }
                    }
                } else {
                    callback()
                }
            }
        }
    }

    /**
     * Follows the same SDK ladder as requestImagePermission, with CAMERA added to every set, so
     * the callback needs both camera and image access.
     */
    fun requestCameraPermission(callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= 34) {
            _Activitys.requestPermissionsResult(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            ) { _, _, result ->
                val isAllow = result.all { it == PackageManager.PERMISSION_GRANTED }
                if (isAllow) {
                    callback()
                } else {
                    _Permissions.goSettingPermission(requireActivity())
                    showToast("请授予图片文件完全访问权限")
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 33) {
                _Activitys.requestPermissionsResult(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES,
                    )
                ) { _, _, result ->
                    val isAllow = result.all { it == PackageManager.PERMISSION_GRANTED }
                    if (isAllow) {
                        callback()
                    } else {
                        _Permissions.goSettingPermission(requireActivity())
                        showToast("请授予图片文件完全访问权限")
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    _Activitys.requestPermissionsResult(
                        this, arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) { _, _, result ->
                        val isAllow = result.all { it == PackageManager.PERMISSION_GRANTED }
                        if (isAllow) {
                            callback()
                        } else {
                            _Permissions.goSettingPermission(requireActivity())
                            showToast("请授予图片文件完全访问权限")
                        }
                    }
                } else {
                    callback()
                }
            }
        }
    }

    /**
     * Opens the system camera for a photo and stores the shot in the cache directory. The sandbox
     * engine copies the file into app-private storage, and Luban compresses it before the paths
     * reach onSelectPhotoForResult. Cancelling does nothing, so the hook is not called.
     */
    fun openCamera() {
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .setCompressEngine(CompressFileEngine { context, source, callback ->
                Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        // Luban's ignoreBy(100) leaves files below that size threshold (which
                        // Luban measures in KB) uncompressed.
                        override fun onStart() {

                        }

                        override fun onSuccess(source: String?, compressFile: File) {
                            // Hands the compressed file's absolute path back to the selector,
                            // keyed by the source so it can be matched to the right media entry.
                            callback?.onCallback(source, compressFile.absolutePath)
                        }

                        override fun onError(source: String?, e: Throwable) {
                            e.printStackTrace()
                            // On failure the source is still reported, but with a null path, so
                            // that entry is left without a compressed path.
                            callback?.onCallback(source, null)
                        }
                    }).launch();
            })
            .setOutputCameraDir("${_FileManager.getCacheDir().path}")
            .forResult(object : com.luck.picture.lib.interfaces.OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: java.util.ArrayList<LocalMedia>) {
                    val mPath = arrayListOf<String>()
                    for (file in list) {
                        // Path priority here is sandboxPath, then compressPath, then realPath. For
                        // example, a photo with both a sandbox copy and a compressed file yields
                        // the sandbox copy. selectPhoto and selectCropPhoto prefer the compressed
                        // path instead.
                        mPath.add(if (file?.sandboxPath?.isNotEmpty() == true) file.sandboxPath else if (file?.compressPath?.isNotEmpty() == true) file.compressPath else file.realPath)
                    }
                    onSelectPhotoForResult(mPath)
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * 选择图片-不裁剪
     * @param maxSelectNum 限制选择数量
     */
    fun selectPhoto(maxSelectNum: Int = 1) {
        // Opens the gallery for up to maxSelectNum images, with thumbnails loaded by the
        // Glide-based engine. Each pick is sandboxed and compressed like a camera shot.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .setMaxSelectNum(maxSelectNum)
            .setCompressEngine(CompressFileEngine { context, source, callback ->
                Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(source: String?, compressFile: File) {
                            callback?.onCallback(source, compressFile.absolutePath)
                        }

                        override fun onError(source: String?, e: Throwable?) {
                            callback?.onCallback(source, null)
                        }
                    }).launch();
            })
            .forResult(object : com.luck.picture.lib.interfaces.OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: java.util.ArrayList<LocalMedia>) {
                    val mPath = arrayListOf<String>()
                    for (file in list) {
                        // Uses compressPath when it is present and sandboxPath otherwise. For
                        // example, an image whose compression failed (null path) falls back to its
                        // sandbox copy.
                        mPath.add(if (file?.compressPath.isNullOrEmpty()) file.sandboxPath else file?.compressPath!!)
                    }
                    onSelectPhotoForResult(mPath)
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * 选择图片-裁剪
     * @param aspectRatioX 裁剪宽比例
     * @param aspectRatioY 裁剪高比例
     */
    fun selectCropPhoto(aspectRatioX: Float = 1f, aspectRatioY: Float = 1f) {
        // Picks exactly one image and routes it through UCrop at the given ratio before
        // compression. The defaults of 1f and 1f give a square crop, and 16f and 9f would give a
        // 16:9 frame.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .setMaxSelectNum(1)
            .setCropEngine { fragment, srcUri, destinationUri, dataSource, requestCode ->
                val uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                // UCrop needs its own image loader. The string overload loads straight into an
                // ImageView, and the Uri overload decodes a Bitmap capped at maxWidth by maxHeight
                // and returns it through the callback.
                uCrop.setImageEngine(object : UCropImageEngine {
                    override fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
                        Glide.with(context!!)
                            .load(url)
                            .into(imageView!!);
                    }

                    override fun loadImage(
                        context: Context?,
                        url: Uri?,
                        maxWidth: Int,
                        maxHeight: Int,
                        call: UCropImageEngine.OnCallbackListener<Bitmap?>?,
                    ) {
                        Glide.with(context!!)
                            .asBitmap()
                            .override(maxWidth, maxHeight)
                            .load(url)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    call?.onCall(resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    // When Glide clears the target, null is passed so UCrop is
                                    // told no bitmap is available.
                                    call?.onCall(null)
                                }
                            });
                    }
                })

                val withAspectRatio: UCrop = uCrop.withAspectRatio(aspectRatioX, aspectRatioY);
                val options: UCrop.Options = UCrop.Options();
                // Free-style cropping is off, so the crop frame stays locked to the requested
                // ratio, and the bottom controls that could change it are hidden.
                options.setFreeStyleCropEnabled(false);
                options.setHideBottomControls(true);
                // Starting with the fragment and the requestCode supplied by PictureSelector lets
                // the crop result return to the selector, which then continues with compression.
                withAspectRatio
                    .withOptions(options)
                    .start(fragment.requireActivity(), fragment, requestCode);
            }
            .setCompressEngine(CompressFileEngine { context, source, callback ->
                Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(source: String?, compressFile: File) {
                            callback?.onCallback(source, compressFile.absolutePath)
                        }

                        override fun onError(source: String?, e: Throwable?) {
                            callback?.onCallback(source, null)
                        }
                    }).launch();
            })
            .forResult(object : com.luck.picture.lib.interfaces.OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: java.util.ArrayList<LocalMedia>) {
                    val mPath = arrayListOf<String>()
                    for (file in list) {
                        // Priority is compressPath, then cutPath, then sandboxPath. For example,
                        // if cropping succeeded but compression reported null, the cropped file is
                        // returned.
                        mPath.add(if (file?.compressPath.isNullOrEmpty()) (if (file.cutPath.isNullOrEmpty()) file.sandboxPath else file.cutPath) else file?.compressPath!!)
                    }
                    onSelectPhotoForResult(mPath)
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * Override to receive the chosen file paths, one per selected image, in selection order. The
     * default ignores them.
     */
    open fun onSelectPhotoForResult(filePath: List<String>) {}

    /**
     * Override to react when the fragment becomes visible. isFirst is true on the first showing
     * after creation or after the view was destroyed, and false afterwards.
     */
    open fun onShowFragment(isFirst: Boolean) {}

    /**
     * Does nothing while the fragment is hidden. If setUserVisibleHint was ever called, it
     * notifies only when the last hint was visible. Otherwise resumption alone counts as being
     * shown.
     */
    override fun onResume() {
        super.onResume()
        if (!this.isHidden) {
            if (this.hasUserVisibleHint) {
                if (this.isVisibleToUser) {
                    onShowFragment(mIsFirst)
                    mIsFirst = false;
                }
            } else {
                onShowFragment(mIsFirst)
                mIsFirst = false;
            }
        }
    }

    /**
     * The hint can arrive before the view is attached. Then isVisible is false and no call is made
     * here, and the later onResume reports the showing through the stored flags.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        hasUserVisibleHint = true
        if (isVisibleToUser && isVisible) {
            onShowFragment(mIsFirst)
            mIsFirst = false;
        }
    }

    /**
     * Covers show and hide transactions: each switch to not-hidden reports a showing, and the
     * first one passes true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onShowFragment(mIsFirst)
            mIsFirst = false;
        }
    }

    /**
     * Clears both visibility flags and restores mIsFirst, so the next view created for this
     * fragment instance is reported as a first showing again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hasUserVisibleHint = false
        isVisibleToUser = false
        mIsFirst = true
    }
}
