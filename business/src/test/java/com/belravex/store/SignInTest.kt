/*
 * Drives the app's sign-in, register, password and phone screens under Robolectric against a
 * shared local shop server, and holds the helpers the other screen tests reuse. Each test first
 * sets up a user with `user`, stores canned answers with `answer` or `answerShop`, then opens a
 * screen with `open` and acts on it through `Screen`. A test moves to a started screen with `next`
 * and returns a result with `backTo`. Replies arrive on other threads, so every check waits
 * through `await`, which turns the main looper until the condition holds. `sent` reads back the
 * request body the screen posted.
 */
package com.belravex.store

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.belravex.store.ui.user.BindPhoneActivity
import com.belravex.store.ui.user.LoginActivity
import com.belravex.store.ui.user.RegisterBankActivity
import com.belravex.store.ui.user.RegisterCodeActivity
import com.belravex.store.ui.user.RegisterStoreActivity
import com.belravex.store.ui.user.ResetPwdActivity
import com.belravex.store.ui.user.UpdateBindPhoneActivity
import com.belravex.store.ui.user.UpdateStoreActivity
import com.belravex.store.ui.user.VisitorsLoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import kotlin.reflect.KClass

// The user's side of the screens, shared by SignInTest, MainScreensTest and MoreTest.

internal val server: ShopServer get() = ShopServer.shared()

/** Serves [data] for [path], with the message "ok-<last part of the path>". */
internal fun answer(path: String, data: String) =
    server.put(path, """{"success":true,"code":"200","message":"ok-${path.substringAfterLast('/')}","data":$data}""")

/**
 * Runs only what is already due on the main looper; it does not wait for server replies.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds (the answers come on other threads), at most 10 s. */
internal fun await(done: () -> Boolean) {
    // The limit is wall-clock time, because the replies come from real threads and not from the
    // paused looper.
    val end = System.currentTimeMillis() + 10_000
    // On timeout the loop just ends; the caller's next assertion then reports what was seen.
    while (!done() && System.currentTimeMillis() < end) {
        // Each pass moves the looper's clock on 10 ms, so delayed posts such as countdowns can
        // run, and sleeps 10 ms so the reply threads can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    // One more idle runs whatever the last reply posted.
    idle()
}

/** The body of the [index]th request to [path], once it came. */
internal fun sent(path: String, index: Int = 0): JSONObject {
    // Waits for index + 1 requests, so index 0 needs one. If none comes within 10 s, the indexing
    // below throws instead of returning a body.
    await { server.requests(path).size > index }
    return JSONObject(server.requests(path)[index].body)
}

/**
 * Null until any toast has shown; this is the newest toast, which may be left over from an earlier
 * step.
 */
internal fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/**
 * Waits and then asserts, so a failure shows the toast that was actually last.
 */
internal fun awaitToast(text: String) {
    await { toast() == text }
    assertEquals(text, toast())
}

/** A fresh data folder, a stored user of [type] (none if null) and the terms agreed. */
internal fun user(type: String?) {
    // Each call gives the shared server a new temporary folder.
    server.use(Files.createTempDirectory("shop").toFile())
    Constant.isAgree = true
    // A null type leaves no signed-in user; otherwise the user has token "t-1".
    UserInfoManager.user = type?.let { UserEntity(it, "t-1", "ann") }
    // Clears the cached store and v-store, so a screen has to load them from the answers below.
    UserInfoManager.vStore = null
    UserInfoManager.store = null
}

/** The shop info the main screens load: verify status 10 passes, an empty phone asks for one. */
internal fun answerShop(verify: String = "10", phone: String = "13800000000") {
    // One answer feeds the mine tab's name, the bank and the business-licence name that the update
    // screen prefills, and `shopVO.id` "s1", which the update request sends back.
    answer("mmtv2-user/fore/shop/info", """{"account":"ann","id":"u1","name":"Ann","phone":"$phone","shopVO":{"id":"s1","verifyStatus":"$verify",
        "bank":{"accountName":"Ann","bankName":"招商","remitType":"1","remitTypeName":"对公"},"address":"路1号","contactUser":"张三","contactPhone":"13800000009",
        "businessLicenseName":"Ann公司","businessLicenseCode":"9144","type":"1","typeName":"便利店","attribute":"1","attributeName":"自营",
        "province":"P1","provinceName":"广东","municipality":"C1","municipalityName":"广州","district":"D1","districtName":"天河",
        "businessLicense":"http://x/b.png","manageLicence":"http://x/m.png","imageList":[]}}""")
    // This v-store phone is the value the bind and change-phone tests later expect to be replaced.
    answer("mmtv2-user/vStore/info", """{"code":"S1","id":"1","name":"Ann微店","phone":"13800000000","type":"1","shopMemberId":"m1"}""")
    answer("mmtv2-user/vStore/todayInfo", """{"orderCount":"7","paidAmount":"12.5","dayUpCount":"3"}""")
}

/**
 * `setClass` writes the component into the given intent, so `Screen.intent` is the intent that
 * started the activity. `setup()` takes the activity through create, start and resume.
 */
internal fun <A : Activity> open(type: KClass<A>, intent: Intent = Intent()): Screen<A> =
    Screen(Robolectric.buildActivity(type.java, intent.setClass(RuntimeEnvironment.getApplication(), type.java)).setup().get(), intent)

/** A screen as a user has it: only views shown with a size on the 320x470 screen can be tapped or typed into. */
internal class Screen<A : Activity>(val activity: A, val intent: Intent) {
    // Runs the work posted while the activity started, before the test inspects the screen.
    init {
        idle()
    }

    /** The showing dialogs, newest first, then the screen. */
    private fun roots(): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + activity.window.decorView

    // A view that is attached but has zero size, or sits under a hidden parent, fails here as "not
    // shown with a size".
    private fun shown(v: View?, what: Any): View {
        assertNotNull("no $what", v)
        assertTrue("$what is not shown with a size", v!!.isShown && v.width > 0 && v.height > 0)
        return v
    }

    /** The view with [id], once it shows with a size (a list row may still be loading). */
    fun view(id: Int): View {
        // Dialogs are searched before the activity, so an id inside a showing dialog wins.
        // `findViewById` is the fallback and also finds hidden views, which then fail in `shown`
        // with the id's resource name.
        val first = { roots().firstNotNullOfOrNull { find(it) { v -> v.id == id } } ?: activity.findViewById(id) }
        // Waits up to 10 s for the view to be shown with a size; after a timeout, `shown` reports
        // why.
        await { first()?.let { it.isShown && it.width > 0 && it.height > 0 } == true }
        return shown(first(), activity.resources.getResourceEntryName(id))
    }

    // Taps the view with this id once it is shown.
    fun tap(id: Int) = click(view(id))

    /** What shows [text], once it does. */
    fun see(text: String): View {
        // Only an exact match of the whole text counts, so "80.00" does not match "80.00 yuan".
        val shows = { v: View -> v is TextView && v.text.toString() == text }
        // Looks through dialogs first, then the activity.
        await { roots().any { find(it, shows) != null } }
        // Takes the first match in the newest dialog that has one, else the first match on the
        // screen.
        return shown(roots().firstNotNullOfOrNull { find(it, shows) }, text)
    }

    /** Taps what shows [text]: a button, a list row, a dialog's choice. */
    fun tap(text: String) = click(see(text))

    // Replaces the whole text and does not append. The idle runs whatever the text watchers
    // posted.
    fun type(id: Int, text: String) {
        (view(id) as EditText).setText(text)
        idle()
    }

    // Fails with a cast error if the view is not a `TextView`, and through `view` if it is not
    // shown.
    fun text(id: Int) = (view(id) as TextView).text.toString()

    /** The texts shown, in the order of the view tree. */
    fun texts(): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    /** The screen this one started, once it did. */
    fun <B : Activity> next(type: KClass<B>): Screen<B> {
        // Waits until the activity has started something other than a permission request.
        await {
            // a permission request (the first start's) goes unanswered, as by a user who denies it
            while (shadowOf(activity).peekNextStartedActivity()?.action == "android.content.pm.action.REQUEST_PERMISSIONS") shadowOf(activity).nextStartedActivity
            shadowOf(activity).peekNextStartedActivity() != null
        }
        // Consumes the started intent, so a later `next` on the same screen sees the following
        // start.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.java.name, intent?.component?.className)
        // Builds the new activity from the intent it was started with, so its extras reach it.
        return Screen(Robolectric.buildActivity(type.java, intent).setup().get(), intent)
    }

    /** Hands this finished screen's result to [caller], as Android does. */
    fun backTo(caller: Screen<*>) {
        // Only a finished screen has a result to hand back.
        assertTrue(activity.isFinishing)
        // Robolectric matches this screen's starting intent to the caller's request code and calls
        // the caller's `onActivityResult` with the result this screen set.
        shadowOf(caller.activity).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        idle()
    }

    // Walks up from the view to the first clickable ancestor, so tapping a text inside a row
    // clicks the row.
    private fun click(v: View) {
        var c = v
        // Stops at the root if no ancestor is clickable; the root then gets the click.
        while (!c.isClickable && c.parent is View) {
            (c.parent as? AbsListView)?.let {
                val position = it.getPositionForView(c)
                it.performItemClick(c, position, it.getItemIdAtPosition(position))
                idle()
                return
            }
            c = c.parent as View
        }
        // Only the view that receives the click is checked for being enabled, not the tapped
        // child.
        assertTrue("${v.javaClass.simpleName} is disabled", c.isEnabled)
        // Runs the click listener.
        c.performClick()
        // Runs the work the click posted.
        idle()
    }

    /** The first view in the tree, not hidden, that [matches]. */
    private fun find(v: View, matches: (View) -> Boolean): View? {
        // Skips invisible and gone views along with their whole subtree.
        if (v.visibility != View.VISIBLE) return null
        // Checks depth first, parent before children, so a matching container wins over its
        // children.
        if (matches(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), matches)?.let { return it }
        return null
    }

    private fun collect(v: View, texts: MutableList<String>) {
        // Hidden subtrees are left out, just as in `find`.
        if (v.visibility != View.VISIBLE) return
        // Empty texts are left out, so the list holds only what a user can read.
        if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), texts)
    }
}

/** Sign in (password, phone + code, visitor), register, reset password, bind and change the phone, update the store. */
@RunWith(ShopServerRunner::class)
class SignInTest {

    /**
     * Each test starts signed out, with a new data folder and the terms agreed.
     */
    @Before
    fun signedOut() = user(null)

    @Test
    fun passwordLoginChecksTheFieldsAndOpensTheScreenOfTheMemberType() {
        // Member type "3" is expected to open the store main screen.
        answer("mmtv2-user/account/loginShop", """{"shopMemberType":"3","token":"tok-9","username":"bob"}""")
        val login = open(LoginActivity::class)
        // The first tap has both fields empty, so the account check answers first.
        login.tap(R.id.tv_login)
        assertEquals("请输入帐号", toast())
        login.type(R.id.edit_account, "bob")
        login.type(R.id.edit_pwd, "pw1")
        login.tap(R.id.tv_login)
        // The check box on this screen is separate from `Constant.isAgree`, which `user()` already
        // set.
        assertEquals("需同意相关协议", toast())
        login.tap(R.id.iv_check)
        login.tap(R.id.tv_login)
        login.next(MainStoreActivity::class)
        assertEquals("pw1", sent("mmtv2-user/account/loginShop").getString("password"))
        // The token from the login answer replaces the signed-out state.
        assertEquals("tok-9", UserInfoManager.user!!.token)
    }

    @Test
    fun codeLoginSwitchesToThePhoneFieldsAndSendsTheCode() {
        // The send-code answer carries no data; only the request body is checked.
        answer("mmtv2-user/account/sendSmsCode", "null")
        answer("mmtv2-user/account/loginForCode", """{"shopMemberType":"2","token":"tok-c","username":"13800000001"}""")
        val login = open(LoginActivity::class)
        login.tap(R.id.tv_loginCode)
        // Code mode hides the account field.
        assertFalse(login.activity.findViewById<View>(R.id.edit_account).isShown)
        // "138" is too short, so no code is requested.
        login.type(R.id.edit_phone, "138")
        login.tap(R.id.tv_code)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.edit_phone, "13800000001")
        login.tap(R.id.tv_code)
        // The code request marks its purpose as "login".
        assertEquals("login", sent("mmtv2-user/account/sendSmsCode").getString("use"))
        // The code button is disabled once the request succeeds, which shows the countdown has
        // begun.
        await { !login.activity.findViewById<View>(R.id.tv_code).isEnabled }
        login.type(R.id.edit_code, "4321")
        login.tap(R.id.iv_check)
        login.tap(R.id.tv_login)
        // Member type "2" opens `MainActivity`, unlike type "3" in the password login.
        login.next(MainActivity::class)
        assertEquals("4321", sent("mmtv2-user/account/loginForCode").getString("code"))
    }

    @Test
    fun visitorLoginStoresTheVisitorAndLoginGoesOnToTheMainScreen() {
        answer("mmtv2-user/account/sendSmsCode", "null")
        answer("mmtv2-user/account/loginForVisitors", """{"shopMemberType":"1","token":"tok-v","username":"v1"}""")
        val login = open(LoginActivity::class)
        // The visitor entry opens its own screen.
        login.tap(R.id.iv_yk)
        val visitor = login.next(VisitorsLoginActivity::class)
        visitor.type(R.id.edit_phone, "13800000002")
        // With no code typed, the code check stops the login.
        visitor.tap(R.id.tv_login)
        assertEquals("请输入验证码", toast())
        visitor.tap(R.id.tv_code)
        // The visitor code request uses purpose "register".
        assertEquals("register", sent("mmtv2-user/account/sendSmsCode").getString("use"))
        visitor.type(R.id.edit_code, "1111")
        visitor.tap(R.id.iv_check)
        visitor.tap(R.id.tv_login)
        // The visitor screen finishes itself. It is the login screen that goes on to the main
        // screen once it gets the result.
        await { visitor.activity.isFinishing }
        assertEquals("1111", sent("mmtv2-user/account/loginForVisitors").getString("code"))
        assertTrue(UserInfoManager.isVisitor)
        // Hands the finished visitor screen's result back to the login screen.
        visitor.backTo(login)
        login.next(MainActivity::class)
    }

    @Test
    fun registerChecksTheInviteCodeThenTheStoreAndItsBankUpToTheLicence() {
        // The invite-code check answer is what lets the store form open.
        answer("mmtv2-user/fore/shop/invite_code_check", """{"code":"S9","companyCode":"C1","id":"i1","name":"业务员甲","phone":"13800000030"}""")
        // This one dictionary answer fills every choice list, both the store type here and the
        // remit way on the bank screen.
        answer("mmtv2-misc/dict/keyToValue", """[{"name":"便利店","code":"1"},{"name":"母婴店","code":"2"}]""")
        // The same area list answers every level, so each of the three taps below finds its row.
        answer("mmtv2-misc/area/getAreaByPCode", """[{"areaCode":"P1","areaName":"广东","level":"2"},{"areaCode":"C1","areaName":"广州","level":"3"},{"areaCode":"D1","areaName":"天河","level":"4"}]""")
        val login = open(LoginActivity::class)
        login.tap(R.id.tv_register)
        val code = login.next(RegisterCodeActivity::class)
        // A signed-out user gets no skip option; compare the visitor-only test.
        assertFalse(code.activity.findViewById<View>(R.id.tv_pass).isShown)
        code.type(R.id.edit_code, "INV1")
        code.tap(R.id.tv_submit)
        assertEquals("INV1", sent("mmtv2-user/fore/shop/invite_code_check").getString("inviteCode"))
        val store = code.next(RegisterStoreActivity::class)
        store.type(R.id.edit_storeName, "Ann店")
        store.type(R.id.edit_businessName, "Ann公司")
        store.type(R.id.edit_code, "9144")
        // A submit with no store type chosen is stopped with the type toast.
        store.tap(R.id.tv_titleBar_right)
        assertEquals("请选择门店性质", toast())
        store.tap(R.id.tv_storeType)
        store.tap("母婴店")
        store.tap(R.id.tv_area)
        // The province, city and district are picked in turn.
        for (area in listOf("广东", "广州", "天河")) {
                store.tap(area)
        }
        store.type(R.id.edit_address, "花城大道1号")
        store.type(R.id.edit_name, "张三")
        store.type(R.id.edit_phone, "13800000031")
        // Every field is filled now, so the check moves on to the missing bank info.
        store.tap(R.id.tv_titleBar_right)
        assertEquals("请选择银行打款信息", toast())
        store.tap(R.id.tv_bankInfo)
        val bank = store.next(RegisterBankActivity::class)
        bank.type(R.id.edit_account, "张三")
        bank.tap(R.id.tv_titleBar_right)
        assertEquals("请选择打款方式", toast())
        // The remit choices come from the shared dictionary answer, so its first entry is picked.
        bank.tap(R.id.tv_way)
        bank.tap("便利店")
        bank.tap(R.id.tv_titleBar_right)
        // The bank form is accepted and its result goes back. The next submit then stops only at
        // the licence, which shows the bank info arrived.
        bank.backTo(store)
        store.tap(R.id.tv_titleBar_right)
        assertEquals("请上传营业执照", toast())
    }

    @Test
    fun onlyAVisitorMaySkipTheInviteCode() {
        // Type "1" is the member type the visitor login answers with above.
        user("1")
        val code = open(RegisterCodeActivity::class)
        // Tapped by its shown text; `next` then proves the skip opened the store form without a
        // code check.
        code.tap("跳过")
        code.next(RegisterStoreActivity::class)
    }

    @Test
    fun resetPasswordNeedsEveryFieldAndTheSamePasswordTwice() {
        answer("mmtv2-user/account/sendSmsCode", "null")
        answer("mmtv2-user/account/phoneSmsResetPwdForApp", "null")
        val login = open(LoginActivity::class)
        login.tap(R.id.tv_reset)
        val reset = login.next(ResetPwdActivity::class)
        // Opened from login, the screen is titled as forgot-password.
        assertEquals("忘记密码", reset.text(R.id.tv_title))
        reset.type(R.id.edit_phone, "13800000005")
        reset.tap(R.id.tv_code)
        // The reset code request uses purpose "revert".
        assertEquals("revert", sent("mmtv2-user/account/sendSmsCode").getString("use"))
        reset.type(R.id.edit_code, "2222")
        reset.type(R.id.edit_pwd, "new1")
        // Submit stays disabled until the second password field has text.
        assertFalse(reset.activity.findViewById<View>(R.id.tv_submit).isEnabled)
        reset.type(R.id.edit_pwd2, "new2")
        reset.tap(R.id.tv_submit)
        // The passwords differ, so nothing is sent.
        assertEquals("两次输入密码不一致", toast())
        reset.type(R.id.edit_pwd2, "new1")
        reset.tap(R.id.tv_submit)
        val body = sent("mmtv2-user/account/phoneSmsResetPwdForApp")
        // The two values are joined so one assert checks both.
        assertEquals("new1 2222", body.getString("password") + " " + body.getString("securityCode"))
        awaitToast("ok-phoneSmsResetPwdForApp")
    }

    @Test
    fun aShopWithoutPhoneIsAskedToBindOne() {
        user("2")
        // An empty shop phone makes the main screen show a dialog asking for a phone.
        answerShop(phone = "")
        answer("mmtv2-user/account/sendMsmCode", "null")
        answer("mmtv2-user/fore/shop/bindPhone", "null")
        val main = open(MainActivity::class)
        // Confirming the dialog opens the bind screen.
        main.tap("OK")
        val bind = main.next(BindPhoneActivity::class)
        // Ten digits are refused before any code request.
        bind.type(R.id.edit_phone, "1380000001")
        bind.tap(R.id.tv_code)
        assertEquals("输入的手机号不正确", toast())
        bind.type(R.id.edit_phone, "13800000012")
        bind.tap(R.id.tv_code)
        // Binding uses the `sendMsmCode` path, with purpose "bind".
        assertEquals("bind", sent("mmtv2-user/account/sendMsmCode").getString("use"))
        bind.type(R.id.edit_code, "4444")
        bind.tap(R.id.tv_submit)
        assertEquals("4444", sent("mmtv2-user/fore/shop/bindPhone").getString("securityCode"))
        await { bind.activity.isFinishing }
        // The bound phone is written into the cached v-store.
        assertEquals("13800000012", UserInfoManager.vStore!!.phone)
    }

    @Test
    fun changingTheBoundPhoneNeedsPasswordPhoneAndCode() {
        user("2")
        answerShop()
        answer("mmtv2-user/account/sendMsmCode", "null")
        answer("mmtv2-user/fore/shop/changeLoginUserName", "null")
        val main = open(MainActivity::class)
        main.tap(R.id.tab_mine)
        // Waits until the mine tab has loaded the shop info.
        await { main.text(R.id.tv_name) == "Ann" }
        main.tap(R.id.iv_setting)
        val setting = main.next(com.belravex.store.ui.more.SettingActivity::class)
        setting.tap(R.id.layout_phone)
        val change = setting.next(UpdateBindPhoneActivity::class)
        // With every field empty, the password check comes first.
        change.tap(R.id.tv_submit)
        assertEquals("请输入密码", toast())
        change.type(R.id.edit_pwd, "pw")
        change.type(R.id.edit_phone, "13800000011")
        change.tap(R.id.tv_code)
        assertEquals("update", sent("mmtv2-user/account/sendMsmCode").getString("use"))
        // Waits for the send-code toast, so the next toast seen is the submit's.
        awaitToast("ok-sendMsmCode")
        change.tap(R.id.tv_submit)
        // The phone and password are filled but the code is not.
        assertEquals("请输入验证码", toast())
        change.type(R.id.edit_code, "3333")
        change.tap(R.id.tv_submit)
        assertEquals("13800000011", sent("mmtv2-user/fore/shop/changeLoginUserName").getString("newPhone"))
        awaitToast("ok-changeLoginUserName")
        // The new phone replaces the v-store phone "13800000000".
        assertEquals("13800000011", UserInfoManager.vStore!!.phone)
    }

    @Test
    fun anUnverifiedStoreIsEditedPrefilledAndAnEmptyAddressRefused() {
        user("2")
        // Verify status "20" does not pass; tapping the name then opens the edit screen.
        answerShop(verify = "20")
        answer("mmtv2-user/fore/shop/updateAccount", "null")
        val main = open(MainActivity::class)
        main.tap(R.id.tab_mine)
        await { main.text(R.id.tv_name) == "Ann" }
        main.tap(R.id.tv_name)
        val update = main.next(UpdateStoreActivity::class)
        // The form is prefilled from the shop info answer.
        assertEquals("Ann公司", update.text(R.id.edit_businessName))
        update.type(R.id.edit_address, "")
        // A cleared address is refused before anything is sent.
        update.tap(R.id.tv_submit)
        assertEquals("请输入详细地址", toast())
        update.type(R.id.edit_address, "新路2号")
        update.tap(R.id.tv_submit)
        val body = sent("mmtv2-user/fore/shop/updateAccount")
        // The id is `shopVO.id`, so the update is sent for the loaded shop.
        assertEquals("新路2号 s1", body.getString("address") + " " + body.getString("id"))
        // The loaded bank is sent back under `bankDTO`.
        assertEquals("招商", body.getJSONObject("bankDTO").getString("bankName"))
        awaitToast("ok-updateAccount")
    }
}
