// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.kotlin

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.zhusx.core.utils._Colors

val Int.dp: Int get() = dp(this)

fun Int.dp(): Int = dp(this)

fun Context.toast(message: CharSequence?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

inline fun <reified T : Activity> Context.start(vararg params: Pair<String, Any?>) {
    Intents.internalStartActivity(this, T::class.java, *params)
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    Intents.internalStartActivity(this, T::class.java, *params)
}

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    Intents.internalStartActivity(this, T::class.java, *params)
}

fun Fragment.startActivity(activity: Class<*>, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivity(this, activity, *params)
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivityForResult(this, T::class.java, requestCode, *params)
}

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivityForResult(this, T::class.java, requestCode, *params)
}

fun Context.internalStartActivity(activity: Class<*>, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivity(this, activity, *params)
}

fun Fragment.internalStartActivity(activity: Class<*>, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivity(this, activity, *params)
}

fun Activity.internalStartActivityForResult(activity: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivityForResult(this, activity, requestCode, *params)
}

fun Fragment.internalStartActivityForResult(activity: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) {
    Intents.internalStartActivityForResult(this, activity, requestCode, *params)
}

/** A click listener that ignores a second click within half a second of the last one it passed on. */
fun View.setOnSingleClickListener(listener: View.OnClickListener) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= 500) {
            last = now
            listener.onClick(it)
        }
    }
}

fun TextView.setTextBold(bold: Boolean) {
    paint.isFakeBoldText = bold
    invalidate()
}

/** The string itself, or [hint] when it is null or empty. */
fun String?.nullOrEmptyHint(hint: String?): String? = if (isNullOrEmpty()) hint else this

fun <T> List<T>?.getItemOrNull(index: Int): T? = this?.getOrNull(index)

/** The number in the string; null, blank or non-numeric text gives 0. */
fun String?.doubleValue(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

fun Any?.toJsonString(): String = Gson().toJson(this)

fun ImageView.randomColor() {
    setImageDrawable(_Colors.randomColorDrawable())
}
