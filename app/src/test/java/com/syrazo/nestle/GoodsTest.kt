package com.syrazo.nestle

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner
import java.time.Duration

/** A server answer in the JSONResult shape. */
fun ok(data: String) = """{"code":"200","success":true,"message":"","data":$data}"""

/** Runs the main looper (answers come from other threads) until [done] holds. */
fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 8_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(10)
    }
    assertTrue("timed out", done())
}

private fun shown(view: View): List<View> =
    if (!view.isShown) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

/** The texts a user sees, in screen order, joined by " | ". */
fun texts(view: View) = shown(view).mapNotNull { (it as? TextView)?.text?.toString()?.takeIf { t -> t.isNotEmpty() } }.joinToString(" | ")
fun texts(activity: Activity) = texts(activity.window.decorView)

/** Taps the shown view with a size reading [text] (or its nearest clickable parent), as a user would. */
fun tap(view: View, text: String) {
    shadowOf(Looper.getMainLooper()).idle()
    var target: View? = shown(view).firstOrNull { it is TextView && it.text.toString() == text && it.width > 0 && it.height > 0 }
    assertTrue("no '$text' in ${texts(view)}", target != null)
    while (!target!!.isClickable && target.parent is View) target = target.parent as View
    target.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}
fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)
fun tap(view: View) {
    assertTrue("no size: $view", view.isShown && view.width > 0 && view.height > 0)
    view.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}

@RunWith(ShopServerRunner::class)
class GoodsTest {
}
