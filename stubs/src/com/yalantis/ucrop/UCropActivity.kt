// Stand-in for uCrop's crop screen (com.yalantis.ucrop, not served): without a crop frame to drag, it crops the
// largest centred area of the given aspect ratio (the whole picture when free-style or no ratio is set), writes it
// as JPEG to the output Uri and finishes with uCrop's result extras; on failure RESULT_ERROR with the error.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCropActivity : Activity() {

    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val engine = UCrop.imageEngine
        val size = resources.displayMetrics.let { maxOf(it.widthPixels, it.heightPixels) }
        if (source == null) {
            fail(IllegalArgumentException("no input uri"))
        } else if (engine != null) {
            engine.loadImage(this, source, size, size, object : UCropImageEngine.OnCallbackListener<Bitmap?> {
                override fun onCall(data: Bitmap?) {
                    if (!done) crop(data ?: decode(source))
                }
            })
        } else {
            crop(decode(source))
        }
    }

    private fun decode(source: Uri): Bitmap? =
        try { contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }

    private fun crop(bitmap: Bitmap?) {
        done = true
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        if (bitmap == null || output == null) return fail(IllegalStateException("picture could not be read"))
        // EXTRA_HIDE_BOTTOM_CONTROLS is never read, since this screen has no controls to hide.
        val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        val ratio = if (x > 0 && y > 0 && !intent.getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, false)) x / y
                    else bitmap.width.toFloat() / bitmap.height
        // In the library the user places the crop frame, but here it is the largest centred one.
        // For a 4000x3000 picture at ratio 1, a height of 4000 is too tall, so the crop is
        // 3000x3000 at offset (500, 0).
        var width = bitmap.width
        var height = (width / ratio).toInt()
        if (height > bitmap.height) {
            height = bitmap.height
            width = (height * ratio).toInt()
        }
        val offsetX = (bitmap.width - width) / 2
        val offsetY = (bitmap.height - height) / 2
        try {
            val cropped = Bitmap.createBitmap(bitmap, offsetX, offsetY, maxOf(width, 1), maxOf(height, 1))
            contentResolver.openOutputStream(output)!!.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, ratio)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.width)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.height)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, offsetX)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, offsetY))
            finish()
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun fail(e: Throwable) {
        done = true
        setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        finish()
    }
}
