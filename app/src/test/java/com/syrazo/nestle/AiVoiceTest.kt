/*
 * Drives the AI screens against canned server replies: each test registers JSON for the paths a
 * screen calls, opens the screen and taps by visible text. It then waits until the expected
 * request has reached the server before reading the request body. The first test checks two
 * things: a new digital human sends the typed name, and deletion refuses an empty selection and
 * then sends only the picked ids. The second test checks that service records load under their tab
 * and that 上传历史 starts the history screen. The third checks that rebuilding the history screen
 * reloads its tabs, each with its own status.
 */
package com.syrazo.nestle

import android.widget.EditText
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner

/** The digital humans the mine tab's Ai形象定制 opens, and the voice service the home tab's help icon opens. */
@RunWith(ShopServerRunner::class)
class AiVoiceTest {
    private val server = ShopServer.shared()
    private val ai = "mmtv2-user/fore/ai"

    @Before
    fun data() {
        reset()
        // The flag is a static in Constant, so it is set before every test rather than left at
        // whatever an earlier test wrote.
        Constant.isFirstGoAi = false
    }

    @Test
    fun digitalHumansAreAddedAndTheSelectedDeleted() {
        answer("$ai/modelList", """[{"id":"4","modelCode":"M4","modelName":"小安"},{"id":"9","modelCode":"M9","modelName":"小美"}]""")
        answer("$ai/modelVideoByRouterPaged", """{"pages":1,"total":0,"pageList":[]}""")
        answer("$ai/modelCreate", "null")
        answer("$ai/modelDel", "null")
        val screen = open(AiDigitalHumanActivity::class.java)
        settle { find(screen, "小美") != null }

        tap(screen, "添加数字人")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_value).setText("小新")
        tap(dialog().findViewById(R.id.tv_confirm))
        settle { server.requests("$ai/modelCreate").isNotEmpty() }
        assertEquals("小新", JSONObject(server.requests("$ai/modelCreate")[0].body).getString("modelName"))

        tap(screen, "编辑")
        tap(screen, "删除")
        // In edit mode with nothing picked, 删除 stops at this toast and sends no modelDel request.
        assertEquals("请选择需要删除的模特", ShadowToast.getTextOfLatestToast())
        tap(screen, "小美")
        tap(screen, "删除")
        tap(dialog().findViewById(R.id.tv_confirm))
        settle { server.requests("$ai/modelDel").isNotEmpty() }
        // Only 小美 was picked, so the id list holds its id "9" and not the other model's "4".
        assertEquals("[\"9\"]", JSONObject(server.requests("$ai/modelDel")[0].body).getJSONArray("idList").toString())
    }

    @Test
    fun voiceServiceRecordsAreListedAndTheHistoryOpens() {
        answer("$ai/pagedServiceRecords", """{"pages":1,"total":2,"pageList":[
            {"id":"VR1","createTime":"2026-12-10 10:00","serviceDuration":"05:12","loginUserRealName":"Ann","overallScore":"88","conversationHistory":[]},
            {"id":"VR2","createTime":"2026-12-11 11:00","serviceDuration":"02:00","loginUserRealName":"Bob","overallScore":"75","conversationHistory":[]}]}""")
        val screen = open(VoiceServiceActivity::class.java)
        tap(screen, "服务记录")
        settle { find(screen, "服务编号：VR1") != null }
        tap(screen, "上传历史")
        assertEquals(AiHistoryActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun uploadHistoryTabsKeepTheirStatusAfterTheScreenIsRebuilt() {
        answer("$ai/modelVideoPaged", """{"pages":1,"total":0,"pageList":[]}""")
        val history = Robolectric.buildActivity(AiHistoryActivity::class.java).setup().also { idle() }
        // Requests sent before the rebuild are skipped, so only the ones made by the recreated
        // screen are checked.
        val before = count("$ai/modelVideoPaged")
        history.recreate()
        idle()
        val statuses = (before until count("$ai/modelVideoPaged")).map { sent("$ai/modelVideoPaged", it).optString("videoStatus") }
        // Every reload must carry one of the four tab statuses, and at least one must be ALL; a
        // request without the field would yield an empty string from optString and fail.
        assertTrue(statuses.toString(), "ALL" in statuses && statuses.all { it in listOf("ALL", "DONE", "PROCESSING", "FAIL") })
    }
}
