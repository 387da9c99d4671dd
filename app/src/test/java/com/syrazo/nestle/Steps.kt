package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.io.Serializable
import java.nio.file.Files
import java.time.Duration

// The app tests' shared steps: serve answers, start a screen as its caller does, tap and type what a user sees, wait, read what was sent.

private val server: ShopServer get() = ShopServer.shared()

/** A fresh data folder for the server and a stored store main account. */
fun reset() {
    server.use(Files.createTempDirectory("shop").toFile())
    UserInfoManager.user = LoginEntity("t-1", "003", "Ann", "1", null)
}

/** A server answer in the JSONResult shape. */
fun ok(data: String, message: String = "") = """{"code":"200","success":true,"message":"$message","data":$data}"""

/** The server answers [path] with [data]. */
fun answer(path: String, data: String, message: String = "") = server.put(path, ok(data, message))

/** The body of the request to [path] at [index] (the last one by default). */
fun sent(path: String, index: Int = server.requests(path).lastIndex) = JSONObject(server.requests(path)[index].body)

fun count(path: String) = server.requests(path).size

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Runs the main looper for [ms] (answers come from other threads). */
fun idle(ms: Long = 1500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** Runs the main looper (answers come from other threads) until [done] holds, else fails with [what]. */
fun settle(what: String = "timed out", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 8_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(10)
    }
    assertTrue(what, done())
}

/** Starts [type] with [intent], as its caller does, and lets its first answers arrive. */
fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get().also { idle() }

/** Starts [type] with the extras its caller hands on. */
fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any?>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
    extras.forEach { (k, v) ->
        when (v) {
            is String -> intent.putExtra(k, v); is Int -> intent.putExtra(k, v)
            is Boolean -> intent.putExtra(k, v); is Serializable -> intent.putExtra(k, v)
            else -> throw IllegalArgumentException("extra $k: $v")
        }
    }
    return open(type, intent)
}

/** Waits until [from] starts a screen of [type] and gives the intent it started. */
fun started(from: Activity, type: Class<*>): Intent {
    var next: Intent? = null
    settle("${type.simpleName} not started from ${from.javaClass.simpleName}") {
        next = shadowOf(from).nextStartedActivity
        next?.component?.className == type.name
    }
    return next!!
}

/** The screen of [type] that [from] starts, started as the host starts it. */
fun <T : Activity> next(from: Activity, type: Class<T>): T = open(type, started(from, type))

private fun shownViews(view: View): List<View> =
    if (!view.isShown) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownViews(g.getChildAt(it)) } } ?: emptyList())

/** The texts a user sees, in screen order. */
fun shownTexts(view: View) = shownViews(view).mapNotNull { (it as? TextView)?.text?.toString()?.takeIf { t -> t.isNotEmpty() } }
fun shownTexts(activity: Activity) = shownTexts(activity.window.decorView)

/** The texts a user sees, in screen order, joined by " | ". */
fun texts(view: View) = shownTexts(view).joinToString(" | ")
fun texts(activity: Activity) = texts(activity.window.decorView)

/** The shown text view with a size reading [text]. */
fun find(view: View, text: String): TextView? =
    shownViews(view).firstOrNull { it is TextView && it.text.toString() == text && it.width > 0 && it.height > 0 } as TextView?
fun find(activity: Activity, text: String) = find(activity.window.decorView, text)

/** The showing dialog's view. */
fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** Taps the shown view with a size reading [text] (or its nearest clickable parent), as a user would, once it shows. */
fun tap(view: View, text: String) {
    shadowOf(Looper.getMainLooper()).idle()
    if (find(view, text) == null) settle("no '$text' in ${texts(view)}") { find(view, text) != null }
    var target: View = find(view, text)!!
    while (!target.isClickable && target.parent is View) target = target.parent as View
    target.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}
fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

/** Taps [view] as a user would: only one shown, enabled and with a size. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("can't tap $view", view.isShown && view.isEnabled && view.width > 0 && view.height > 0)
    view.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}
fun Activity.tap(id: Int) = tap(findViewById<View>(id))

/** Types into the field [id] as a user would: only one with a size. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).let {
    assertTrue(resources.getResourceEntryName(id) + " has no size", it.width > 0 && it.height > 0)
    it.setText(text)
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun rows(list: RecyclerView) = list.adapter!!.itemCount
