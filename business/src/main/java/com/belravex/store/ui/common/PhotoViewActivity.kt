/*
 * Shows a swipeable, zoomable gallery of the image URLs passed in the launch intent, opening on a
 * chosen page and with a title from EXTRA_TITLE. Each page loads its image with Glide, and tapping
 * the photo closes the viewer. Two boolean intent extras decide whether pages are first loaded as
 * decoded bitmaps and whether a long press offers a download. The isDownload field is set in
 * onCreate before the adapter is attached, so every page binding sees its final value.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.utils.DownloadUtils
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.interfaces.IComplete
import kotlinx.android.synthetic.main.activity_photo.*
import org.jetbrains.anko.alert
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher
import java.io.File

class PhotoViewActivity : BaseActivity() {

    /**
     * Read by every page binding to decide whether to attach the long-press download menu.
     */
    private var isDownload: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        // Each missing intent or extra falls back to a default: false for the flags and page 0 for
        // the start position.
        val isCache = intent?.getBooleanExtra("123123", false) ?: false
        val imageUrls = intent?.getStringArrayListExtra("data")
        val focusPosition = intent?.getIntExtra("FDSAF", 0) ?: 0
        isDownload = intent?.getBooleanExtra("ASDA", false) ?: false
        tv_titleBar_title.text = intent?.getStringExtra(Intent.EXTRA_TITLE)
        // Every page inflates the zoom-image layout and binds the URL at its position in
        // imageUrls.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image, imageUrls) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, url: String?) {
                // In this mode the image is first requested as a Bitmap and set on the PhotoView
                // directly. If that fails, a normal Glide load into the same view is tried.
                if (isCache) {
                    Glide.with(this@PhotoViewActivity)
                            .asBitmap()
                            .load(url)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    holder.getView<PhotoView>(R.id.iv_image).setImageBitmap(resource)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    // fall back to a plain load when the bitmap request fails
                                    val imageView = holder.getView<ImageView>(R.id.iv_image)
                                    Glide.with(imageView).load(url).into(imageView)
                                }
                            })
                } else {
                    val imageView = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(imageView).load(url).into(imageView)
                }
                // A long press opens a single-item dialog. Choosing the item downloads this page's
                // URL, and a toast then shows the folder holding the first returned file.
                // Returning true consumes the press.
                if (isDownload) {
                    holder.getView<PhotoView>(R.id.iv_image).setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(view: View?): Boolean {
                            this@PhotoViewActivity.alert {
                                items(listOf("下载")) { _, _ ->
                                    DownloadUtils.downloadToDir(this@PhotoViewActivity, false, arrayListOf(url), object : IComplete<List<File>> {
                                        override fun complete(it: List<File>) {
                                            showToast("已下载到:${it[0].parentFile.path}")
                                        }
                                    })
                                }
                            }.show()
                            return true
                        }
                    })
                }
                // A single tap on the photo finishes the activity.
                holder.getView<PhotoView>(R.id.iv_image).setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
                    override fun onPhotoTap(view: View?, x: Float, y: Float) {
                        finish()
                    }
                })
            }

        }
        // This is set after the adapter is attached, so a focusPosition of 2 opens on the third
        // URL.
        viewPager.currentItem = focusPosition
    }
}
