package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.tools.refererUrl

/**
 * An image the user uploads: it shows the uploaded file and keeps its URL for the form that
 * submits it. Until an image is loaded imageUrl is null.
 */
class UploadImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private var url: String? = null

    /** Read as imageUrl or getImageUrl(), both forms are used. */
    @get:JvmName("imageUrlValue")
    val imageUrl: String? get() = url

    fun getImageUrl(): String? = url

    /** The layout's own picture (the upload prompt) shows while loading and when there is none. */
    private val emptyImage = drawable

    fun loadUrlImage(url: String?) {
        this.url = url
        Glide.with(this).load(url.refererUrl()).placeholder(emptyImage).error(emptyImage).fallback(emptyImage).into(this)
    }
}
