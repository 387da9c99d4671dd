/*
 * Shows a full-screen, swipeable pager of zoomable images built from a string list passed in the
 * launching intent, and opens it at the page index from the intent. When an intent flag is set and
 * the list is non-empty, a download button fetches every entry and saves each file to the gallery.
 * The same list feeds both the download listener and the pager adapter. Tapping on an image or
 * outside it closes the screen.
 */
package com.syrazo.nestle.ui.common

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.DownloadUtils
import com.syrazo.nestle.tools.refererUrl
import com.luck.picture.lib.photoview.PhotoView
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.widget.view._ViewPager
import java.io.File

class PhotoViewActivity:BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_photo_view)
        // If an extra is missing, the list stays null, the start index falls back to 0 and the
        // download option stays off.
        val datas = intent?.getStringArrayListExtra("SFSAFAFS")
        val index = intent?.getIntExtra("ASDFASDFASF",0)?:0
        val hasDownload = intent?.getBooleanExtra("ASDA",false)?:false
        // The download button is made visible only when the flag is on and the list has at least
        // one entry; otherwise it keeps the visibility set in the layout.
        if(hasDownload){
            if(datas!=null&& datas.isNotEmpty()){
                findViewById<ImageView>(R.id.iv_download).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_download).setOnClickListener {
                    // Downloads the whole list in one request; the progress callback is empty, so
                    // no progress is shown.
                    DownloadUtils.download(datas,object : DownloadUtils.OnDownloadListener2 {
                        override fun onDownloading(total: Int, progress: Int,file: File) {

                        }

                        override fun onDownloadSuccess(list: List<File>) {
                            // The result can arrive after the screen is closed. The activity is
                            // checked before the loop and again before each file, so saving stops
                            // once it is destroyed.
                            if(!isDestroyed){
                                list.forEach{ file->
                                    if(!isDestroyed){
                                        _Bitmaps.saveBitmapToGallery(this@PhotoViewActivity , file)
                                    }
                                }
                                showToast("已保存")
                            }

                        }

                    })
                }
            }
        }

        findViewById<_ViewPager>(R.id.viewPager).setAdapter(object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image,datas){
            override fun bindViewHolder(
                holder: _ViewsHolder, position: Int, itemData: String?
            ) {
                // Strings starting with "android" are handed to Glide as they are. Everything
                // else, including null or empty entries, is loaded through refererUrl().
                if(!itemData.isNullOrEmpty()&&itemData.startsWith("android")){
                    Glide.with(this@PhotoViewActivity)
                        .load(itemData)
                        .into(holder.getView<ImageView>(com.melvozo.business.R.id.iv_image))
                }else{
                    // Loads the image as a Bitmap into a custom target. If that fails, it retries
                    // the same refererUrl as an ordinary Glide load straight into the view.
                    Glide.with(this@PhotoViewActivity)
                        .asBitmap()
                        .load(itemData?.refererUrl())
                        .into(object :SimpleTarget<Bitmap>(){
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                val imageView: ImageView = holder.getView<PhotoView>(com.melvozo.business.R.id.iv_image)!!
                                Glide.with(imageView)
                                    .load(itemData?.refererUrl())
                                    .into(imageView)
                            }

                            override fun onResourceReady(
                                resource: Bitmap, transition: Transition<in Bitmap>?
                            ) {
                                holder.getView<PhotoView>(com.melvozo.business.R.id.iv_image).setImageBitmap(resource)
                            }

                        })
                }


                // The scale type and tap listeners are set again on every bind, so each page gets
                // them whatever view it is given.
                holder.getView<PhotoView>(com.melvozo.business.R.id.iv_image).scaleType = ImageView.ScaleType.CENTER
                holder.getView<PhotoView>(com.melvozo.business.R.id.iv_image).setOnPhotoTapListener{_,_,_ ->
                    finish()
                }
                holder.getView<PhotoView>(com.melvozo.business.R.id.iv_image).setOnOutsidePhotoTapListener{ _ ->
                    finish()
                }
            }

        })
        // Runs after the adapter is attached, so the requested page already exists when it is
        // selected.
        findViewById<_ViewPager>(R.id.viewPager).currentItem = index
    }
}
