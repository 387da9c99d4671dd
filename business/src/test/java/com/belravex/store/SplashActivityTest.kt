/*
 * Starts the app the way the launcher does and checks the splash screen's terms dialog, its
 * permission request and where it sends each kind of user. `start` builds the splash screen from
 * the package's launch intent. `next` moves the looper clock on past the splash wait and returns
 * the first started screen that names a class. The tests set `Constant.isAgree` and
 * `UserInfoManager.user` before each start, because the routing reads them.
 */
package com.belravex.store

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.SplashActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.belravex.store.ui.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import shopserver.ShopServerRunner
import java.time.Duration

/** The start through the manifest's launcher and Application, the terms dialog and the routing. */
@RunWith(ShopServerRunner::class)
class SplashActivityTest {

    /**
     * Fails unless the app runs as `AppApplication` and the launcher entry is the splash screen.
     */
    private fun start(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppApplication)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** The screen the activity starts once the splash has waited, skipping the permission request. */
    private fun next(activity: Activity): String? {
        // Moves the paused main looper's clock on 3 s, so the splash delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Drops started intents that name no class, such as the permission request, and returns
        // null once none are left.
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            if (intent.component != null) return intent.component!!.className
        }
    }

    @Test
    fun firstStartShowsTheTermsAndAgreeingOpensLogin() {
        // Not agreed yet, so the terms dialog must show.
        Constant.isAgree = false
        UserInfoManager.user = null
        val activity = start()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Even after 3 s nothing starts while the dialog is open.
        assertNull(next(activity))
        // Agreeing stores the flag and asks for the storage permission.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Constant.isAgree)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // The permission is denied, yet routing still goes on, to login since there is no user.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(LoginActivity::class.java.name, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusingTheTermsClosesTheApp() {
        Constant.isAgree = false
        val activity = start()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertFalse(Constant.isAgree)
        // A declined start opens no screen.
        assertNull(next(activity))
    }

    @Test
    fun laterStartsRouteByMemberType() {
        Constant.isAgree = true
        UserInfoManager.user = null
        // An agreed start with no user opens login.
        assertEquals(LoginActivity::class.java.name, next(start()))
        // Types 1 and 2 open the main screen, 3 and 4 the store main screen, and 5 goes back to
        // login.
        val routes = mapOf(
            "1" to MainActivity::class, "2" to MainActivity::class,
            "3" to MainStoreActivity::class, "4" to MainStoreActivity::class, "5" to LoginActivity::class
        )
        for ((type, screen) in routes) {
            UserInfoManager.user = UserEntity(type, "token", "user")
            // The member type is the assert message, so a failure names the type that routed
            // wrong.
            assertEquals(type, screen.java.name, next(start()))
        }
    }
}
