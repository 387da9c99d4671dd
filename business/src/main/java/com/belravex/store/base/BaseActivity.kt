/*
 * Gives each screen one reused toast, an empty click handler to override, and a gallery picker.
 * selectPhoto sets up PictureSelector with the Glide-backed glideEngine and a sandbox copy step.
 * It then passes each picked photo's path to onSelectPhotoForResult, one call per photo, and
 * screens that pick photos override that hook.
 */
package com.belravex.store.base

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils

/**
 * Base of the screens: a reused toast, a click handler for the views they register, and picking
 * photos from the gallery.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created on the first non-empty message and then reused, so a new message replaces the text
     * of the toast on screen instead of stacking a second one.
     */
    private var toast: Toast? = null

    fun showToast(msg: String?) {
        // Null or empty messages show nothing and leave the toast as it was.
        if (!msg.isNullOrEmpty()) {
            if (toast == null) {
                // Created with empty text because the real text is set just below; this lets one
                // instance serve every later message.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
            }
            toast?.setText(msg)
            toast?.show()
        }
    }

    /**
     * Does nothing here; subclasses override it for the views whose click listener they set to
     * this activity.
     */
    override fun onClick(v: View) {}

    /** The title bar's back button (android:onClick="onReturn") closes the screen. */
    open fun onReturn(v: View) {
        finish()
    }

    /**
     * 选择图片: each picked photo's local path is handed to onSelectPhotoForResult.
     * @param maxSelectNum 限制选择数量
     */
    fun selectPhoto(maxSelectNum: Int = 1) {
        // The sandbox engine copies each picked file into app storage through
        // SandboxTransformUtils and reports both the source path and the copy's path back to the
        // selector.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(glideEngine)
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .setMaxSelectNum(maxSelectNum)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: java.util.ArrayList<LocalMedia>) {
                    // Uses the sandbox copy when one was made and falls back to the real path.
                    // With maxSelectNum 3 and three photos picked, the hook runs three times in
                    // list order.
                    list.forEach { onSelectPhotoForResult(if (it.sandboxPath.isNullOrEmpty()) it.realPath else it.sandboxPath) }
                }

                // Cancelling the picker calls the hook with nothing.
                override fun onCancel() {}
            })
    }

    /** Called with a picked photo's path; screens that pick photos override it. */
    open fun onSelectPhotoForResult(filePath: String) {}

    /**
     * Property initializers run when the activity is constructed, so this is already set when
     * selectPhoto uses it, even though it is declared after that method.
     */
    private val glideEngine = object : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
            // Limits the decoded size to the bounds the picker asks for.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        // The picker's pause and resume calls pass straight through to Glide for this context.
        override fun pauseRequests(context: Context) {
            Glide.with(context).pauseRequests()
        }

        override fun resumeRequests(context: Context) {
            Glide.with(context).resumeRequests()
        }
    }
}
