// Stand-in for senab's PhotoViewAttacher (uk.co.senab.photoview): only its tap listener type is used.
package uk.co.senab.photoview

import android.view.View

class PhotoViewAttacher {

    interface OnPhotoTapListener {
        fun onPhotoTap(view: View?, x: Float, y: Float)
    }
}
