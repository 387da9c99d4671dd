// Stand-in for senab's PhotoView (uk.co.senab.photoview): a zoomable ImageView, handed on to the PhotoView that
// PictureSelector (served) ships.
package uk.co.senab.photoview

import android.content.Context
import android.util.AttributeSet

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    com.luck.picture.lib.photoview.PhotoView(context, attrs, defStyle) {

    fun setOnPhotoTapListener(listener: PhotoViewAttacher.OnPhotoTapListener?) {
        setOnPhotoTapListener { view, x, y -> listener?.onPhotoTap(view, x, y) }
    }
}
