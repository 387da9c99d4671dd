// Stand-in for uCrop's image engine contract (com.yalantis.ucrop, not served): how the crop screen loads pictures.
package com.yalantis.ucrop

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface UCropImageEngine {

    fun loadImage(context: Context?, url: String?, imageView: ImageView?)

    fun loadImage(context: Context?, url: Uri?, maxWidth: Int, maxHeight: Int, call: OnCallbackListener<android.graphics.Bitmap?>?)

    interface OnCallbackListener<T> {
        fun onCall(data: T)
    }
}
