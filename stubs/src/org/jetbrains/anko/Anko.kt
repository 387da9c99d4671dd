// Stand-in for Anko (org.jetbrains.anko): the Kotlin helpers the code calls — starting activities with extras,
// dip, find, view property shortcuts, and an alert builder.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> View.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(context, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)!!

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

var View.backgroundResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setBackgroundResource(value)

var ImageView.imageResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setImageResource(value)

var TextView.textColorResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setTextColor(ContextCompat.getColor(context, value))

@JvmName("applyTextColorResource")
fun TextView.setTextColorResource(@ColorRes colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

/** Builds an alert dialog over android.app.AlertDialog; a button calls its handler with the dialog, which then closes. */
class AlertBuilder<out D : DialogInterface>(ctx: Context) {
    // Unlike Anko, where AlertBuilder is an interface with more members such as a title and custom
    // views, this stub is a class that offers only a message, cancelability, two buttons and item
    // lists.
    private val builder = AlertDialog.Builder(ctx)

    // In this stub, message and isCancelable can be read back and give the last value set, which
    // is empty text or true at first; Anko marks their getters as errors, so reading them there
    // does not compile.
    var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }

    @JvmName("putMessage")
    fun setMessage(message: CharSequence) { this.message = message }

    var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    /** A list to pick from; a pick calls the handler with its index and closes the dialog. */
    fun items(items: List<CharSequence>, onItemSelected: (dialog: DialogInterface, index: Int) -> Unit) {
        builder.setItems(items.toTypedArray()) { dialog, which -> onItemSelected(dialog, which) }
    }

    /** A list of any items, each shown by its toString(). */
    fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit) {
        builder.setItems(items.map { it.toString() }.toTypedArray<CharSequence>()) { dialog, which -> onItemSelected(dialog, items[which], which) }
    }

    @Suppress("UNCHECKED_CAST")
    fun show(): D = builder.show() as D
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply { init() }

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) = positiveButton(android.R.string.ok, handler)

fun AlertBuilder<*>.cancelButton(handler: (dialog: DialogInterface) -> Unit) = negativeButton(android.R.string.cancel, handler)
