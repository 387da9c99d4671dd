package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.ai.AiDigitalHumanActivity
import com.syrazo.nestle.ui.ai.AiHistoryActivity
import com.syrazo.nestle.ui.ai.VoiceServiceActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files
import java.time.Duration

/** N19 the digital humans the mine tab's Ai形象定制 opens, N20 the voice service the home tab's help icon opens. */
@RunWith(ShopServerRunner::class)
class AiVoiceTest {
    private val server = ShopServer.shared()
    private val ai = "mmtv2-user/fore/ai"

    private fun answer(path: String, data: String) =
        server.put(path, """{"success":true,"code":"200","message":"","data":$data}""")

    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return condition()
    }

    private fun <T : Activity> start(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

    /** The text view showing text that a user sees: shown and with a size. */
    private fun shown(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text && root.isShown && root.height > 0) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) shown(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun tap(activity: Activity, text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(waitFor { shown(activity.window.decorView, text) != null })
        var view: View = shown(activity.window.decorView, text)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        UserInfoManager.user = LoginEntity("t-1", "003", "Ann", "1", null)
        Constant.isFirstGoAi = false
    }

    @Test
    fun digitalHumansAreAddedAndTheSelectedDeleted() {
        answer("$ai/modelList", """[{"id":"4","modelCode":"M4","modelName":"小安"},{"id":"9","modelCode":"M9","modelName":"小美"}]""")
        answer("$ai/modelVideoByRouterPaged", """{"pages":1,"total":0,"pageList":[]}""")
        answer("$ai/modelCreate", "null")
        answer("$ai/modelDel", "null")
        val screen = start(AiDigitalHumanActivity::class.java)
        assertTrue(waitFor { shown(screen.window.decorView, "小美") != null })

        tap(screen, "添加数字人")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_value).setText("小新")
        confirmDialog()
        assertTrue(waitFor { server.requests("$ai/modelCreate").isNotEmpty() })
        assertEquals("小新", JSONObject(server.requests("$ai/modelCreate")[0].body).getString("modelName"))

        tap(screen, "编辑")
        tap(screen, "删除")
        assertEquals("请选择需要删除的模特", ShadowToast.getTextOfLatestToast())
        tap(screen, "小美")
        tap(screen, "删除")
        confirmDialog()
        assertTrue(waitFor { server.requests("$ai/modelDel").isNotEmpty() })
        assertEquals("[\"9\"]", JSONObject(server.requests("$ai/modelDel")[0].body).getJSONArray("idList").toString())
    }

    @Test
    fun voiceServiceRecordsAreListedAndTheHistoryOpens() {
        answer("$ai/pagedServiceRecords", """{"pages":1,"total":2,"pageList":[
            {"id":"VR1","createTime":"2026-12-10 10:00","serviceDuration":"05:12","loginUserRealName":"Ann","overallScore":"88","conversationHistory":[]},
            {"id":"VR2","createTime":"2026-12-11 11:00","serviceDuration":"02:00","loginUserRealName":"Bob","overallScore":"75","conversationHistory":[]}]}""")
        val screen = start(VoiceServiceActivity::class.java)
        tap(screen, "服务记录")
        assertTrue(waitFor { shown(screen.window.decorView, "服务编号：VR1") != null })
        tap(screen, "上传历史")
        assertEquals(AiHistoryActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
