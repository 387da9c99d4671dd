/*
 * Starts the app as the launcher would and checks where the splash screen sends the user. start()
 * confirms the Application class and that the launch intent resolves to SplashActivity before
 * building it. next() pumps the main looper until some activity is started or time runs out.
 * Globals in Constant and UserInfoManager set up each case: first use, the stored user's role and
 * status, and whether agreement updates are checked.
 */
package com.syrazo.nestle

import android.app.Activity
import android.os.Looper
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.SplashActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.user.GuidePageActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.syrazo.nestle.widget.dialog.AgreementUpdateDialog
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files
import java.time.Duration

/** The start through the manifest's launcher and Application, the agreement check and the routing. */
@RunWith(ShopServerRunner::class)
class SplashActivityTest {
    private val server = ShopServer.shared()

    private fun start(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppApplication)
        // The launch intent comes from the package manager, so the manifest's launcher entry is
        // part of what is tested.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper (answers come from other threads) until the activity starts another. */
    private fun next(activity: Activity): String? {
        // Gives up after five seconds, idling 200 ms of looper time per round, and returns null if
        // nothing was started.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val intent = shadowOf(activity).nextStartedActivity
            if (intent?.component != null) return intent.component!!.className
            Thread.sleep(10)
        }
        return null
    }

    /**
     * Builds a stored user in which only role code and status vary.
     */
    private fun user(roleCode: String, status: String) = LoginEntity("token", roleCode, "ann", status, null)

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        Constant.hasAgreeUpdate = false
        Constant.isFirstUse = false
        UserInfoManager.user = null
    }

    @Test
    fun firstStartOpensTheGuide() {
        Constant.isFirstUse = true
        val splash = start()
        assertEquals(GuidePageActivity::class.java.name, next(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withNoUserLoginShowsTheProtocolsFromTheServer() {
        answer("mmtv2-misc/agreement/getList", """[{"id":"1","title":"服务协议"},{"id":"2","title":"隐私政策"},{"id":"3","title":"其他"}]""")
        val splash = start()
        assertEquals(LoginActivity::class.java.name, next(splash))
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        settle { login.tv_protocol.text.contains("隐私政策") }
        // Only the first two titles appear, each in 《》 and joined by 和; the third entry, 其他, is
        // left out.
        assertEquals("勾选此处即表示您同意《服务协议》和《隐私政策》", login.tv_protocol.text.toString())
        assertEquals("1", sent("mmtv2-misc/agreement/getList", 0).getString("sysType"))
    }

    @Test
    fun aUserIsRoutedByTheStoreAccountRules() {
        // Role 003 goes to MainActivity with status 1 and back to login with status 0, while role
        // 004 reaches MainActivity even with status 0.
        val routes = listOf(
            user("003", "1") to MainActivity::class, user("003", "0") to LoginActivity::class,
            user("004", "0") to MainActivity::class
        )
        for ((user, screen) in routes) {
            UserInfoManager.user = user
            // A fresh splash is started for each user, and the assertion message names the case as
            // role/status.
            assertEquals(user.roleCode + "/" + user.status, screen.java.name, next(start()))
        }
    }

    @Test
    fun pendingAgreementsAreShownAndAFailedCheckNeverBlocks() {
        Constant.hasAgreeUpdate = true
        UserInfoManager.user = user("004", "1")
        UserInfoManager.userName = "ann"
        answer("mmtv2-user/agreement/checkAgreementUpdate", """[{"agreementId":"7","title":"隐私政策","content":"内容","popType":"0","readTime":0}]""")
        val held = start()
        // With a pending agreement, the splash starts nothing within next's five seconds and shows
        // the update dialog instead.
        assertNull(next(held))
        assertTrue(ShadowDialog.getLatestDialog() is AgreementUpdateDialog)
        val checked = sent("mmtv2-user/agreement/checkAgreementUpdate", 0)
        assertEquals("ann", checked.getString("userName"))
        assertEquals("0", checked.getString("popType"))

        // The second start runs against a new empty directory, as data() sets up, and must still
        // reach MainActivity, so a check with no answer does not hold the start.
        server.use(Files.createTempDirectory("shop").toFile())
        assertEquals(MainActivity::class.java.name, next(start()))
    }
}
