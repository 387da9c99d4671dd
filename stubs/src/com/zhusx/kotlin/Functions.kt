// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
// The plain-function forms of helpers that also exist as extensions (Extensions.kt); a file of their own keeps the JVM names apart.
package com.zhusx.kotlin

import android.content.Context
import android.content.res.Resources

/** dp to pixels with the screen density. */
fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun internalStartActivity(context: Context, activity: Class<*>, params: Array<out Pair<String, Any?>>) {
    Intents.internalStartActivity(context, activity, params)
}

fun nullOrEmptyHint(value: String?, hint: String?): String? = value.nullOrEmptyHint(hint)

fun doubleValue(value: String?): Double = value.doubleValue()
