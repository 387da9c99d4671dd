/*
 * Checks that starting the Application reports the app version to the statistics path, and that it
 * records the user and version only after the server accepts the report. A later start with the
 * same user and version then sends nothing.
 */
package com.syrazo.nestle

import android.os.Looper
import com.google.gson.Gson
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** The Application's own start reports the app version once per user and version. */
@RunWith(ShopServerRunner::class)
class AppApplicationTest {
    private val server = ShopServer.shared()
    private val path = "mmtv2-misc/misc/appVersion/app_version_statistics"

    private fun startApp() {
        (RuntimeEnvironment.getApplication() as AppApplication).onCreate()
        // onCreate starts work that completes later on the main looper, so the looper is drained
        // again and again for three seconds rather than once.
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun statisticsAreReportedOncePerUserAndVersion() {
        server.use(Files.createTempDirectory("shop").toFile())
        UserInfoManager.user = LoginEntity("t", "003", "ann", "1", null)
        UserInfoManager.store = Gson().fromJson("""{"userName":"ann"}""", StoreInfoEntity::class.java)
        Constant.statisticsVersionName = null
        startApp()
        assertTrue(server.requests(path).isNotEmpty())
        // The fresh data directory holds no reply for the path, so the report is sent but nothing
        // is recorded.
        assertEquals(null, Constant.statisticsVersionName)

        server.put(path, """{"success":true,"code":"200","message":"","data":null}""")
        startApp()
        // After a successful reply, the recorded key joins the user name and the version with an
        // underscore.
        assertEquals("ann_3.2.6", Constant.statisticsVersionName)
        val sent = server.requests(path).size
        startApp()
        assertEquals(sent, server.requests(path).size)
    }
}
