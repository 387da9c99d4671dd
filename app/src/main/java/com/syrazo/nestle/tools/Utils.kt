/*
 * Extension helpers for Android screens, with no state of their own. The Glide loaders pass every
 * URL through refererUrl first, so a null or blank address never becomes a request and Glide shows
 * the fallback drawable when one is set. The grayscale helpers read UserInfoManager's gray-theme
 * flag each time they are called. The price and number formatters return either plain strings or
 * spans built with _Span. The remaining helpers mask personal text, split image lists and fold
 * long text in RecyclerView rows.
 */
package com.syrazo.nestle.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.utils._Colors
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Permissions
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.CircleCropBorder
import com.zhusx.kotlin.glide.RoundedTopCorners
import java.text.DecimalFormat

/**
 * Crops to fill the view and then rounds the corners by round dp, in that order. A res of -1 means
 * no error, placeholder or fallback drawable is set.
 */
fun ImageView.loadRoundImage(url: String? ,round:Int = 8, res: Int = -1){
    Glide.with(this).load(url?.refererUrl()).apply (
        bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(round).toInt()))).also {
            if (res != -1) {
                it.error(res).placeholder(res).fallback(res)
            }
        }
    ).into(this)
}

/**
 * Rounds the corners without cropping first, so the bitmap keeps its own proportions.
 */
fun ImageView.loadRoundImage2(url: String? ,round:Int = 8, res: Int = -1){
    Glide.with(this).load(url?.refererUrl()).apply (
        bitmapTransform(RoundedCorners(dp(round).toInt())).also {
            if (res != -1) {
                it.error(res).placeholder(res).fallback(res)
            }
        }
    ).into(this)
}

/**
 * Loads into a custom target instead of the view. A failed load leaves whatever the view already
 * shows.
 */
fun ImageView.loadRoundImageDoInvalidate(url: String? ,round:Int = 8) {
    Glide.with(this).asBitmap().load(url?.refererUrl())
        .apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(round).toInt())))).into(
            object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                // Sets the bitmap by hand and forces a redraw, because Glide does not bind this
                // target to the view.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    setImageBitmap(resource)
                    invalidate()
                }
            })
}

fun ImageView.loadRoundImageDoBlur(url: String? ,round:Int = 8) {
    // The receiver is nullable, so refererUrl works here without a safe call. Both listener
    // methods return false, which lets Glide carry on with its normal success and failure
    // handling.
    Glide.with(this).asBitmap().load(url.refererUrl()).apply(bitmapTransform(RoundedCorners(dp(round).toInt()))).addListener(
        object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(this)
}

/**
 * A borderWidth of exactly 0 picks a plain CircleCrop. Any other value is converted from dp to
 * pixels and passed with borderColor to CircleCropBorder.
 */
fun ImageView.loadCircleImage(url: String?, borderWidth: Float = 0F, borderColor: Int = Color.WHITE, res: Int = -1){
    Glide.with(this).load(url?.refererUrl()).apply (
        (if (borderWidth==0F) bitmapTransform(CircleCrop()) else bitmapTransform(CircleCropBorder(_Views.dip2px(borderWidth),borderColor))).also {
            if (res != -1) {
                it.error(res).placeholder(res).fallback(res)
            }
        }
    ).into(this)
}

fun ImageView.loadRoundTopImage(url: String ,dp:Int) {
    // The Int parameter named dp cannot be called, so dp(dp) resolves to the dp() conversion
    // function applied to that parameter.
    Glide.with(this).load(url.refererUrl()).apply(bitmapTransform(RoundedTopCorners(dp(dp).toInt()))).into(this)
}

fun ImageView.loadUrlImage(url: String? ,res: Int = -1) {
    // Unlike the loaders above, Kotlin's apply runs here on the request builder itself, and no
    // transformation is added.
    Glide.with(this).load(url?.refererUrl()).apply { if (res != -1) { error(res).placeholder(res).fallback(res) } }.into(this)
}


/** The same, called as refererUrl(url). */
@JvmName("refererUrlOf") fun refererUrl(url: String?): GlideUrl? = url.refererUrl()

/**
 * Extension form used by every loader. The top-level refererUrl above is given a separate JVM name
 * so the two do not clash as static methods.
 */
fun String?.refererUrl():GlideUrl? {
    val url = this?.trim()
    // Checking after trimming means input made only of spaces also gives null, and Glide treats a
    // null model as a missing image.
    if (url ==null || url.isBlank()) return null
    // The Headers lambda returns a new empty map on each call, so no request headers are added.
    return GlideUrl(url, Headers {
        mutableMapOf<String, String>()
    })
}

/**
 * Takes no URL and loads nothing. It only sets _Colors.randomColorDrawable(), and round and res
 * are not read.
 */
fun ImageView.randomRoundImage(round: Int = 8, res: Int = -1) {
    setImageDrawable(_Colors.randomColorDrawable())
}



fun FragmentActivity.requestFileReadWritePermission(callback:()->Unit) {
    // From Android Q the callback runs at once without asking for anything.
    if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) {
        callback.invoke()
    }else {
        // Below Q, WRITE_EXTERNAL_STORAGE is requested, and the callback runs only when it is
        // granted. A denial ends silently.
        _Permissions._requestPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) { ok, s ->
            if (ok) {
                callback.invoke()
            }
        }
    }
}

fun Activity.grayTheme() {
    val decorView = window.decorView

    // When the flag is off, nothing is changed, so this call does not remove a gray layer applied
    // earlier.
    if (UserInfoManager.isGrayTheme()) {
        val paint = Paint()
        val cm = ColorMatrix()
        // 0表示完全去色,1表示不做任何改变
        cm.setSaturation(0F) // 变成灰白
        paint.colorFilter = ColorMatrixColorFilter(cm)
        // A hardware layer drawn through a paint with zero saturation shows the whole window
        // content in grayscale.
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun Dialog.grayTheme() {
    // A dialog without a window makes every step below a no-op.
    val decorView = window?.decorView

    if (UserInfoManager.isGrayTheme()) {
        val paint = Paint()
        val cm = ColorMatrix()
        // 0表示完全去色,1表示不做任何改变
        cm.setSaturation(0F) // 变成灰白
        paint.colorFilter = ColorMatrixColorFilter(cm)
        decorView?.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun View.grayTheme() {

    if (UserInfoManager.isGrayTheme()) {
        val paint = Paint()
        val cm = ColorMatrix()
        // 0表示完全去色,1表示不做任何改变
        cm.setSaturation(0F) // 变成灰白
        paint.colorFilter = ColorMatrixColorFilter(cm)
        // Applies only to this view and its children, not to the whole window.
        setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun String?.formatDecimals():String {
    if (this == null || this.isBlank()) return ""
    // Text that does not parse as a number is returned unchanged, for example "N/A".
    val value = this.toDoubleOrNull()
    if (value != null) {
        return (value.formatDecimals())
    }
    return (this)
}

fun Double.formatDecimals():String {
    // Forwards the value with 2 and true to _Doubles.format.
    return _Doubles.format(this, 2, true)
}

fun String?.formatValue():String {
    if (this == null || this.isBlank()) return ""
    // Pattern "0.##" shows at most two fraction digits and drops trailing zeros, so 3.10 gives
    // "3.1" and 3.0 gives "3". DecimalFormat uses the default locale's decimal separator.
    return DecimalFormat("0.##").format(_Doubles.toDouble(this))
}

fun Double.formatValue():String {
    return DecimalFormat("0.##").format(this)
}

fun Float.formatValue():String {
    return DecimalFormat("0.##").format(this)
}

fun Float.formatDecimals():String {
    return _Doubles.format(this.toDouble(), 2, true)
}

fun String?.formatDecimals1():String {
    if (this == null || this.isBlank()) return ""
    // Pattern "0.0" always shows exactly one fraction digit, so 2 gives "2.0" and 2.46 gives
    // "2.5".
    return DecimalFormat("0.0").format(_Doubles.toDouble(this))
}

fun Double.formatDecimals1():String {
    return DecimalFormat("0.0").format(this)
}

fun String?.formatRMB(textSize:Int = 8):CharSequence {
    // Only null returns empty. Blank text leaves value as "", so the result is just the ¥ symbol.
    if (this == null) return ""
    var value = ""
    this.let {
        if (it.isNotBlank()) {
            val toDoubleOrNull = it.toDoubleOrNull()
            if (toDoubleOrNull != null) {
                value = _Doubles.format(toDoubleOrNull, 2, true)
            }else {
                value = it
            }
        }
    }

    // setTextSize is called right after the symbol segment and before the amount is appended.
    return _Span.newSpan("¥").setTextSize(textSize).append(value).build()
}

fun String?.formatPrice(textSize:Int = 15):CharSequence {
    // Whitespace-only text passes this check but leaves value empty, so it returns "" from the
    // branch below.
    if (this == null || this.isEmpty()) return ""
    var value = ""
    this.let {
        if (it.isNotBlank()) {
            val toDoubleOrNull = it.toDoubleOrNull()
            if (toDoubleOrNull != null) {
                value = _Doubles.format(toDoubleOrNull, 2, true)
            }else {
                value = it
            }
        }
    }
    if (value.contains(".")) {
        // Splits at the first dot. If the formatted value is 12.50, the segments are "12" and
        // ".50", and setTextSize comes after the fractional segment. Without a dot, a plain string
        // is returned.
        return _Span.newSpan(value.substring(0, value.indexOf("."))).append(value.substring(value.indexOf("."))).setTextSize(textSize).build()
    }else {
        return value
    }
}

fun String?.formatRMBPrice(rmbSize:Int = 8, textSize:Int = 15):CharSequence {
    if (this == null || this.isEmpty()) return ""
    var value = ""
    this.let {
        if (it.isNotBlank()) {
            val toDoubleOrNull = it.toDoubleOrNull()
            if (toDoubleOrNull != null) {
                value = _Doubles.format(toDoubleOrNull, 2, true)
            }else {
                value = it
            }
        }
    }

    val prefix: String
    // Every hyphen is removed and moved into the prefix. Formatted "-3.20" becomes "-¥" followed
    // by "3" and ".20". Non-numeric text containing a hyphen is treated the same way.
    if (value.contains("-")) {
        value = value.replace("-", "")
        prefix = "-¥"
    }else {
        prefix = "¥"
    }

    if (value.contains(".")) {
        // The symbol uses rmbSize, and setTextSize(textSize) follows both the integer part and the
        // fractional part.
        return _Span.newSpan(prefix).setTextSize(rmbSize).append(value.substring(0, value.indexOf("."))).setTextSize(textSize).append(value.substring(value.indexOf("."))).setTextSize(textSize).build()
    }else {
        return _Span.newSpan(prefix).setTextSize(rmbSize).append(value).build()
    }
}

fun String?.formatRMBPrice2(rmbSize:Int = 8, textSize:Int = 15):CharSequence {
    if (this == null || this.isEmpty()) return ""
    var value = ""
    this.let {
        if (it.isNotBlank()) {
            val toDoubleOrNull = it.toDoubleOrNull()
            if (toDoubleOrNull != null) {
                value = _Doubles.format(toDoubleOrNull, 2, true)
            }else {
                value = it
            }
        }
    }

    val prefix: String
    if (value.contains("-")) {
        value = value.replace("-", "")
        prefix = "-¥"
    }else {
        // Same as formatRMBPrice, except that non-negative values get an explicit "+¥".
        prefix = "+¥"
    }

    if (value.contains(".")) {
        // Unlike formatRMBPrice, the integer part has no setTextSize call of its own. Only the
        // fractional part is followed by setTextSize(textSize).
        return _Span.newSpan(prefix).setTextSize(rmbSize).append(value.substring(0, value.indexOf("."))).append(value.substring(value.indexOf("."))).setTextSize(textSize).build()
    }else {
        return _Span.newSpan(prefix).setTextSize(rmbSize).append(value).build()
    }
}

fun String?.formatBigDoubleValue():CharSequence {
    // -1.0 marks null or unparsable input, which is returned as given, or "0.0" for null. Input
    // that really is "-1" also comes back as "-1".
    val value = this?.toDoubleOrNull() ?: -1.0
    if (value == -1.0) return this ?: "0.0"
    // Anything below 10000, negatives included, gets two decimals. For example, "1234.5" gives
    // "1234.50", with the default locale's separator.
    return if (value < 10000f) {
        "%.2f".format(value)
    }else if (value < 100000000f) {
        // Truncates rather than rounds to two decimals. For 123456: divided by 10000 it is
        // 12.3456, times 100 it is 1234.56, toInt gives 1234, divided by 100 it is 12.34, shown as
        // "12.34万".
        _Span.newSpan("%.2f".format((1f * value / 10000 * 100).toInt() * 1f / 100)).append("万").setTextSize(12).build()
    }else {
        // For 250000000: divided by 10^8 it is 2.5, times 100 it is 250, divided by 100 it is 2.5,
        // shown as "2.50亿".
        _Span.newSpan("%.2f".format((1f * value / 10000 / 10000 * 100).toInt() * 1f / 100)).append("亿").setTextSize(12).build()
    }
}

fun String?.formatBigIntValue():CharSequence {
    // Null, unparsable input and values outside Int range become -1, so they fall into the first
    // branch and come back as given, or "0" for null.
    val value = this?.toIntOrNull() ?: -1
    return if (value < 10000) {
        this ?: "0"
    }else if (value < 100000000) {
        // Unlike the Double version, "%.2f" rounds here. 123456 gives 12.3456, shown as "12.35万".
        _Span.newSpan("%.2f".format(value * 1F / 10000 )).append("万").setTextSize(12).build()
    }else {
        _Span.newSpan("%.2f".format(value * 1F / 10000 / 10000  )).append("亿").setTextSize(12).build()
    }
}

fun String?.hideEndPrice():String {
    if (this == null || this.isEmpty()) return ""
    var value = ""
    val buffer = StringBuffer()
    this.let {
        if (it.isNotBlank()) {
            val toDoubleOrNull = it.toDoubleOrNull()
            if (toDoubleOrNull != null) {
                value = _Doubles.format(toDoubleOrNull, 2, true)
            }else {
                value = it
            }
        }
    }
    var index = 0
    // Keeps the first character and every dot, and replaces every other character with "?". A
    // formatted "128.50" becomes "1??.??".
    for (character in value) {
        if (index == 0) {
            buffer.append(character)
        }else if (character == '.') {
            buffer.append(".")
        }else
        buffer.append("?")
        index++
    }
    return buffer.toString()
}

// 文本超过 maxLine 行时折叠显示，点击可展开/收起
fun TextView.clipExpandToTextView(
    adapter: _BaseRecyclerAdapter<String>,
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    data: MaterialListEntity.Item,
    textColor: Int = Color.BLUE
) {
    // A width of 0 means the view has not been laid out yet. Posting defers the measurement until
    // after layout, because clipString needs tv.width.
    if (measuredWidth == 0) {
        post{
            clipString(adapter, this, message, maxLine, expand, fold, data,textColor)
        }
    }else {
        clipString(adapter, this, message, maxLine, expand, fold,data, textColor)
    }
}

private fun clipString(
    adapter: _BaseRecyclerAdapter<String>,
    tv: TextView,
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    data: MaterialListEntity.Item,
    textColor: Int = Color.BLUE
) {
    if (message.isNullOrEmpty()) {
        tv.text = ""
        return
    }

    // Both spans live in one holder, so each click handler can read the other sequence even though
    // it is assigned later. The value is read when the click happens.
    class Text {
        var showFullCharSequence: CharSequence? = null
        var showClipCharSequence: CharSequence? = null
    }
    val text = Text()

    // Line breaks are measured with the view's paint and content width. The spacing multiplier is
    // 1, extra spacing is 0 and font padding is off, so other line-spacing settings on the
    // TextView are not reflected here.
    val layout = StaticLayout(
        message,
        tv.paint,
        tv.width - tv.paddingLeft - tv.paddingRight,
        Layout.Alignment.ALIGN_NORMAL,
        1f,
        0f,
        false
    )

    if (layout.lineCount > maxLine) {
        // maxLine must be at least 1, because this asks for the end offset of the last line
        // allowed.
        val lineEnd = layout.getLineEnd(maxLine - 1)
        var showClipString = message
        // Trims four characters to make room for "..." and the expand label. With maxLine 1 and a
        // first line ending at offset 20, 16 characters are kept. At offset 4 or less, the whole
        // message is kept.
        if (lineEnd > 4) {
            showClipString = message.substring(0, lineEnd - 4)
        }

        text.showFullCharSequence = _Span.newSpan(message)
            .append(fold)
            .setTextColor(textColor)
            .setStyle(Typeface.BOLD)
            .setOnClickListener(tv) {
                tv.text = text.showClipCharSequence
                tv.isSelected = false
                // Refreshes every row of the adapter after the toggle. isSelected records whether
                // the full text is showing.
                adapter.notifyDataSetChanged()
            }
            .build()

        text.showClipCharSequence = _Span.newSpan(showClipString)
            .append("...")
            .append(expand)
            .setStyle(Typeface.BOLD)
            .setTextColor(textColor)
            .setOnClickListener(tv) {
                tv.text = text.showFullCharSequence
                tv.isSelected = true
                adapter.notifyDataSetChanged()
            }
            .build()

        tv.text = text.showClipCharSequence
    } else {
        tv.text = message
    }
}

fun String?.hideMiddleText():String {
    if (this == null) return ""
    // Delegates with 3 and 4. Only null is handled here.
    return _Strings.hideMiddleText(this, 3,4)
}

fun String?.hideNameText():String {
    if (this == null) return ""
    if (this.length <= 1) return this
    // Two characters keep the first one, and longer names keep the first and last with a single
    // star between them, so "abcd" gives "a*d".
    if (this.length == 2) return this.take(1) +"*"
    return this.take(1)+ "*" +this.takeLast(1)
}

fun String?.hideAddressText():String {
    if (this == null) return ""
    // Six characters or fewer become five stars. Longer text loses its last 6 characters to six
    // stars, so 10 characters keep the first 4.
    if (this.length <= 6) return "*****"
    return "${this.subSequence(0, this.length - 6)}******"
}

fun String?.hideBankNoText():String {
    if (this == null || this.isBlank()) return ""
    if (this.length <= 4) return "*****"
    // Shows the first 4 and last 4 characters. Between 5 and 7 characters they overlap, so "12345"
    // gives "1234 **** **** 2345".
    return "${this.subSequence(0, 4)} **** **** ${this.subSequence(this.length - 4, this.length)}"
}

fun String?.hideIdNoText():String {
    if (this == null) return ""
    if (this.length <= 7) return "*****"
    // Shows the first 3 and last 4 characters with a fixed 12 stars between them, whatever the
    // length.
    return "${this.subSequence(0, 3)}************${this.subSequence(this.length - 4, this.length)}"
}

fun String?.splitImages(): List<String>? {
    if (this == null) return null
    // A comma takes precedence, so "a,b;c" gives "a" and "b;c". Empty pieces are kept, so "a,"
    // gives "a" and "". Text with neither separator, even "", becomes a one-item list.
    if (this.contains(",")) {
        return split(",")
    }else if (this.contains(";")) {
        return split(";")
    }else {
        return arrayListOf<String>().also {
            it.add(this)
        }
    }
}

fun String?.splitFirstImage(): String? {
    if (this == null) return null
    // Uses the same precedence as splitImages, so ",a" gives "" as the first image.
    if (this.contains(",")) {
        return split(",").firstOrNull()
    }else if (this.contains(";")) {
        return split(";").firstOrNull()
    }else {
        return arrayListOf<String>().also {
            it.add(this)
        }.firstOrNull()
    }
}

// The same formatters, called as functions of the value.
@JvmName("formatRMBOf") fun formatRMB(value: String?, textSize: Int = 8): CharSequence = value.formatRMB(textSize)
@JvmName("formatPriceOf") fun formatPrice(value: String?, textSize: Int = 15): CharSequence = value.formatPrice(textSize)
@JvmName("formatRMBPriceOf") fun formatRMBPrice(value: String?, rmbSize: Int = 8, textSize: Int = 15): CharSequence = value.formatRMBPrice(rmbSize, textSize)
@JvmName("formatBigDoubleValueOf") fun formatBigDoubleValue(value: String?): CharSequence = value.formatBigDoubleValue()
@JvmName("formatBigIntValueOf") fun formatBigIntValue(value: String?): CharSequence = value.formatBigIntValue()
