// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.zhusx.core.ZsxApplicationManager
import java.io.Serializable

/** Starts this app's own activities, each pair becoming an intent extra. */
object Intents {
    @JvmStatic
    fun internalStartActivity(context: Context, entryInnerActivity: Class<*>, vararg params: Pair<String, Any?>, extras: Bundle? = null) {
        context.startActivity(intentOf(context, entryInnerActivity, params, extras).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    @JvmStatic
    @JvmName("internalStartActivityWithArray")
    fun internalStartActivity(context: Context, entryInnerActivity: Class<*>, params: Array<out Pair<String, Any?>>, extras: Bundle? = null) {
        internalStartActivity(context, entryInnerActivity, *params, extras = extras)
    }

    @JvmStatic
    fun internalStartActivity(fragment: Fragment, entryInnerActivity: Class<*>, vararg params: Pair<String, Any?>, extras: Bundle? = null) {
        fragment.startActivity(intentOf(fragment.requireContext(), entryInnerActivity, params, extras))
    }

    @JvmStatic
    @JvmName("internalStartActivityWithArray")
    fun internalStartActivity(fragment: Fragment, entryInnerActivity: Class<*>, params: Array<out Pair<String, Any?>>, extras: Bundle? = null) {
        internalStartActivity(fragment, entryInnerActivity, *params, extras = extras)
    }

    /** The result comes back to the activity's onActivityResult with request code [what]. */
    @JvmStatic
    fun internalStartActivityForResult(context: Activity, entryInnerActivity: Class<*>, what: Int, vararg params: Pair<String, Any?>, extras: Bundle? = null) {
        context.startActivityForResult(intentOf(context, entryInnerActivity, params, extras), what)
    }

    @JvmStatic
    @JvmName("internalStartActivityForResultWithArray")
    fun internalStartActivityForResult(context: Activity, entryInnerActivity: Class<*>, what: Int, params: Array<out Pair<String, Any?>>, extras: Bundle? = null) {
        internalStartActivityForResult(context, entryInnerActivity, what, *params, extras = extras)
    }

    /** The result comes back to the fragment's onActivityResult with request code [what]. */
    @JvmStatic
    fun internalStartActivityForResult(fragment: Fragment, entryInnerActivity: Class<*>, what: Int, vararg params: Pair<String, Any?>, extras: Bundle? = null) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intentOf(fragment.requireContext(), entryInnerActivity, params, extras), what)
    }

    @JvmStatic
    @JvmName("internalStartActivityForResultWithArray")
    fun internalStartActivityForResult(fragment: Fragment, entryInnerActivity: Class<*>, what: Int, params: Array<out Pair<String, Any?>>, extras: Bundle? = null) {
        internalStartActivityForResult(fragment, entryInnerActivity, what, *params, extras = extras)
    }

    @JvmStatic
    fun startActivity(context: Context, activity: Class<*>) {
        internalStartActivity(context, activity)
    }

    /** Finishes every activity of the app that is still open. */
    @JvmStatic
    fun finishAllPreviousActivitys() {
        ZsxApplicationManager.getActivities().toList().forEach { if (!it.isFinishing) it.finish() }
    }

    internal fun intentOf(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>, extras: Bundle? = null): Intent {
        val intent = Intent(context, cls)
        if (extras != null) intent.putExtras(extras)
        params.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Collection<*> -> intent.putExtra(key, ArrayList(value))
                else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
