/*
 * Covers the login screen and what follows each login answer; loginShop is answered per test with
 * a token plus a checkAccountVO of three flags. The flags pick the route: a non-mobile user name
 * leads to binding a phone, an unchanged default password to a password upgrade, and a login older
 * than three months to a code check. MainActivity opens when all three pass. Saved accounts live
 * in DBManager and are read back through a callback, so accounts() and the cleanup in data() poll
 * until the read completes.
 */
package com.syrazo.nestle

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.store.BindPhoneStep2Activity
import com.syrazo.nestle.ui.user.AccountSwitchActivity
import com.syrazo.nestle.ui.user.FindPwdActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.syrazo.nestle.widget.dialog.AccountSafeVerifyDialog
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** Login (its checks in order, the saved-account rule), account switch, reset, verify, bind phone. */
@RunWith(ShopServerRunner::class)
class SignInTest {
    private val server = ShopServer.shared()
    /**
     * The three flags that let a login go straight to MainActivity.
     */
    private val good = """{"userNameIsMobile":true,"defaultPwdChanged":"1","expired3MonthsFromLastLogin":false}"""

    /**
     * Replaces the loginShop answer, with check pasted in as raw JSON.
     */
    private fun login(check: String) = server.put("mmtv2-user/account/loginShop",
        ok("""{"token":"t-9","roleCode":"003","realName":"Bo","status":"1","checkAccountVO":$check}"""))

    private fun accounts(): List<String> {
        var list: List<String>? = null
        // Each entry is formatted as account/password, so a test can compare a saved pair as one
        // string.
        DBManager.getAccounts { all -> list = all.map { it.account + "/" + it.pwd } }
        // getAccounts answers through a callback, so list stays null until that callback has run.
        settle("accounts not read") { list != null }
        return list!!
    }

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)
    /**
     * Null-safe so it can be polled while no dialog, or no such view, exists yet.
     */
    private fun dialogShows(id: Int, text: String) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString() == text

    /** The login screen as the splash opens it, both fields typed and the agreement ticked. */
    private fun typed(account: String = "13800000000", pwd: String = "abc12345"): LoginActivity {
        val login = open(LoginActivity::class.java)
        login.edit_account.setText(account)
        login.edit_pwd.setText(pwd)
        // Ticks the agreement box so the agreement dialog is not shown first.
        login.iv_check.performClick()
        return login
    }

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        server.put("mmtv2-user/fore/shop/info", ok("""{"id":"s1","shopName":"Bo的店","userName":"13800000000","status":"1"}"""))
        Constant.isAgreePrivate = true
        Constant.hasAgreeUpdate = false
        Constant.hasCheckVersion = true
        UserInfoManager.user = null
        UserInfoManager.store = null
        UserInfoManager.userName = ""
        UserInfoManager.password = ""
        DBManager.clearAccount()
        // Clearing is asynchronous as well, so setup waits until a read returns no accounts.
        settle("saved accounts not cleared") { accounts().isEmpty() }
    }

    @Test
    fun loginWithSaveOpensMainAndTheSavedAccountLogsInAgainFromTheSwitcher() {
        login(good)
        val login = typed()
        login.tv_save.performClick()
        login.tv_login.performClick()
        started(login, MainActivity::class.java)
        val loggedIn = sent("mmtv2-user/account/loginShop", 0)
        assertEquals("13800000000", loggedIn.getString("userName"))
        assertEquals("abc12345", loggedIn.getString("password"))
        // Saving stores the account and the password exactly as typed.
        settle("account not saved") { accounts() == listOf("13800000000/abc12345") }

        UserInfoManager.user = null
        val switcher = open(AccountSwitchActivity::class.java, "ASDA" to true)
        val list = switcher.findViewById<RecyclerView>(R.id.recyclerView)
        // One saved account yields two children in the list.
        settle("saved account not listed") { list.childCount == 2 }
        val row = list.getChildAt(0)
        // 13800000000 is shown as 138****0000, keeping the first three and last four digits, and
        // the row is marked 上次登录.
        assertEquals("138****0000", row.findViewById<TextView>(R.id.tv_account).text.toString())
        assertEquals("上次登录", row.findViewById<TextView>(R.id.tv_default).text.toString())
        row.performClick()
        started(switcher, MainActivity::class.java)
        // The second login request (index 1) must reuse the saved password.
        assertEquals("abc12345", sent("mmtv2-user/account/loginShop", 1).getString("password"))
    }

    @Test
    fun theFieldsAgreementAndAnswerChecksComeInTheirOrder() {
        val login = open(LoginActivity::class.java)
        login.edit_account.setText("  ")
        login.edit_pwd.setText("abc12345")
        login.tv_login.performClick()
        // An account of only spaces is refused first, even though the password is filled.
        assertEquals("请输入账号或手机号", ShadowToast.getTextOfLatestToast())
        Thread.sleep(510)
        login.edit_account.setText("13800000000")
        login.edit_pwd.setText(" ")
        login.tv_login.performClick()
        // With the account set, a password of only a space is refused next.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        Thread.sleep(510)
        // unticked: the agreement is asked for first, its confirm ticks the box and asks about saving
        login.edit_pwd.setText("abc12345")
        login.tv_login.performClick()
        assertTrue(dialogText(R.id.tv_message).text.startsWith("为了更好地保障您的合法权益"))
        // Confirming the agreement ticks iv_check but still sends nothing to loginShop.
        dialogText(R.id.tv_confirm).performClick()
        assertTrue(login.iv_check.isSelected)
        assertTrue(server.requests("mmtv2-user/account/loginShop").isEmpty())

        // the answer: a non-mobile account name is checked before the password and the 3 months
        login("""{"userNameIsMobile":false,"defaultPwdChanged":"0","expired3MonthsFromLastLogin":true}""")
        // This confirm answers the save dialog that followed the agreement. With all three flags
        // failing, the bind-phone prompt appears, so the non-mobile check comes first.
        dialogText(R.id.tv_confirm).performClick()
        settle("no bind-phone prompt") { dialogShows(R.id.tv_account, "13800000000") }
        login("""{"userNameIsMobile":true,"defaultPwdChanged":"0","expired3MonthsFromLastLogin":true}""")
        // gotoLogin is called directly for each later answer instead of tapping through the
        // dialogs again.
        login.gotoLogin("13800000000", "abc12345")
        // A mobile name with an unchanged default password and an expired login brings the
        // password notice, not the code check.
        settle("no password prompt") { dialogShows(R.id.tv_title, "密码安全升级通知") }
        login("""{"userNameIsMobile":true,"defaultPwdChanged":"1","expired3MonthsFromLastLogin":true}""")
        login.gotoLogin("13800000000", "abc12345")
        // Only the expired flag fails here, so the verify dialog shows and no activity is started.
        settle("no verify dialog") { ShadowDialog.getLatestDialog() is AccountSafeVerifyDialog }
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loggingInWithoutSaveDropsTheSavedAccountAndPassword() {
        login(good)
        typed().run { tv_save.performClick(); tv_login.performClick(); started(this, MainActivity::class.java) }
        settle("account not saved") { accounts().size == 1 }
        val again = open(LoginActivity::class.java)
        // The saved password is filled into the new login screen.
        assertEquals("abc12345", again.edit_pwd.text.toString())
        again.iv_check.performClick()
        again.tv_login.performClick()
        // tv_select in the save dialog is tapped before confirming. After that login, the saved
        // list must be empty and the stored password blank.
        dialogText(R.id.tv_select).performClick()
        dialogText(R.id.tv_confirm).performClick()
        started(again, MainActivity::class.java)
        settle("saved account kept") { accounts().isEmpty() }
        assertEquals("", UserInfoManager.password)
    }

    @Test
    fun thePasswordUpgradeResetsThePasswordAndClearsTheField() {
        login("""{"userNameIsMobile":true,"defaultPwdChanged":"0","expired3MonthsFromLastLogin":false}""")
        server.put("mmtv2-user/account/sendSmsCode", ok("null"))
        server.put("mmtv2-user/account/phoneSmsResetPwdForApp", ok("null"))
        val login = typed().apply { tv_save.performClick(); tv_login.performClick() }
        settle("no password prompt") { dialogShows(R.id.tv_title, "密码安全升级通知") }
        dialogText(R.id.tv_confirm).performClick()
        // started returns the intent that opened FindPwdActivity, and the same intent is used both
        // to open the screen and to route its result back.
        val intent = started(login, FindPwdActivity::class.java)
        val reset = open(FindPwdActivity::class.java, intent)
        // The reset screen receives the account typed on the login screen.
        assertEquals("13800000000", reset.findViewById<EditText>(R.id.edit_phone).text.toString())
        reset.findViewById<TextView>(R.id.tv_getCode).performClick()
        settle("no code asked") { server.requests("mmtv2-user/account/sendSmsCode").isNotEmpty() }
        assertEquals("APP_RESET_PWD", sent("mmtv2-user/account/sendSmsCode", 0).getString("scene"))
        reset.findViewById<EditText>(R.id.edit_code).setText("123456")
        reset.findViewById<EditText>(R.id.edit_pwd).setText("Abc12345")
        reset.findViewById<EditText>(R.id.edit_pwd2).setText("Abc1234")
        reset.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Mismatched passwords are refused with a toast, before the matching pair is sent.
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())
        reset.findViewById<EditText>(R.id.edit_pwd2).setText("Abc12345")
        reset.findViewById<TextView>(R.id.tv_confirm).performClick()
        settle("reset not done") { reset.isFinishing }
        assertEquals("Abc12345", sent("mmtv2-user/account/phoneSmsResetPwdForApp", 0).getString("password"))
        // Handing the reset screen's result code back to the login screen must clear its password
        // field.
        shadowOf(login).receiveResult(intent, shadowOf(reset).resultCode, null)
        assertEquals("", login.edit_pwd.text.toString())
    }

    @Test
    fun afterThreeMonthsTheVerifyCodeIsAskedAndSent() {
        login("""{"userNameIsMobile":true,"defaultPwdChanged":"1","expired3MonthsFromLastLogin":true}""")
        val login = typed().apply { tv_save.performClick(); tv_login.performClick() }
        settle("no verify dialog") { ShadowDialog.getLatestDialog() is AccountSafeVerifyDialog }
        dialogText(R.id.tv_confirm).performClick()
        // Confirming with no code shows this toast and leaves the dialog open for the code.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_code).setText("123456")
        dialogText(R.id.tv_confirm).performClick()
        started(login, MainActivity::class.java)
        // The retried login (index 1) carries the typed code as smsCode.
        assertEquals("123456", sent("mmtv2-user/account/loginShop", 1).getString("smsCode"))
    }

    @Test
    fun aNonMobileAccountBindsANewPhoneAndLogsInAgain() {
        login("""{"userNameIsMobile":false,"defaultPwdChanged":"1","expired3MonthsFromLastLogin":false}""")
        server.put("mmtv2-user/account/sendSmsCode", ok("null", "验证码已发送"))
        server.put("mmtv2-user/fore/shop/changeLoginUserName", ok("null"))
        // The answer flags the name as non-mobile, so the bind-phone prompt must show bo01.
        val login = typed("bo01").apply { tv_save.performClick(); tv_login.performClick() }
        settle("no bind-phone prompt") { dialogShows(R.id.tv_account, "bo01") }
        dialogText(R.id.tv_confirm).performClick()
        val bind = next(login, BindPhoneStep2Activity::class.java)
        val getCode = bind.findViewById<TextView>(R.id.tv_getCode)
        bind.findViewById<EditText>(R.id.edit_phone).setText("13900000000")
        // tv_getCode is enabled once a phone number is typed.
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        settle("code not sent") { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        assertEquals("13900000000", sent("mmtv2-user/account/sendSmsCode", 0).getString("phone"))
        bind.findViewById<EditText>(R.id.edit_code).setText("654321")
        bind.findViewById<TextView>(R.id.tv_confirm).performClick()
        // After the name change, the user is sent back to login with a toast asking to log in
        // again.
        started(bind, LoginActivity::class.java)
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        val changed = sent("mmtv2-user/fore/shop/changeLoginUserName", 0)
        // The request pairs the old account name with the new phone.
        assertEquals("bo01", changed.getString("oldUserName"))
        assertEquals("13900000000", changed.getString("newUserName"))
    }
}
