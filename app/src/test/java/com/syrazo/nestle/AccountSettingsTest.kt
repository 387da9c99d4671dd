/*
 * Drives the account screens under Robolectric against a local shop server. Each test registers
 * canned JSON answers for server paths with server.put, opens a screen, taps or types into its
 * views, and then checks toasts, started activities, result codes and the request bodies the
 * server recorded. Before every test, data() points the server at a fresh temporary directory,
 * sets a logged-in user and a store with two special labels in UserInfoManager, and empties the
 * saved account table. Database access goes through callbacks, so account counts are polled inside
 * settle conditions rather than read once.
 */
package com.syrazo.nestle

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syrazo.nestle.db.AccountTable
import com.syrazo.nestle.db.DBManager
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.syrazo.nestle.ui.user.AccountSwitchActivity
import com.syrazo.nestle.ui.user.CollectActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.ui.user.LabelActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.syrazo.nestle.ui.user.LogoffAccount2Activity
import com.syrazo.nestle.ui.user.LogoffAccountActivity
import com.syrazo.nestle.ui.user.MessageActivity
import com.syrazo.nestle.ui.user.ModifyNickNameActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.syrazo.nestle.ui.user.UpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** The 我的 screens (started as the mine tab starts them): settings, help and log off, collect, messages, nickname, labels, service. */
@RunWith(ShopServerRunner::class)
class AccountSettingsTest {
    /**
     * One server instance is shared by every test in the class; data() points it at a new
     * temporary directory before each test.
     */
    private val server = ShopServer.shared()

    /**
     * Returns the screen's recyclerView once it holds exactly count children and the first child
     * has a nonzero height. This lets callers click rows or read their views only after the rows
     * are bound and measured; a list that is still loading keeps the settle condition false.
     */
    private fun rows(a: Activity, count: Int): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        settle("not $count rows") { list.childCount == count && list.getChildAt(0).height > 0 }
        return list
    }

    /**
     * DBManager.getAccounts reports through a callback, so n stays null until the callback runs.
     * The settle condition waits for that, which keeps the final non-null assertion from failing
     * on an unfinished read.
     */
    private fun accounts(): Int {
        var n: Int? = null
        DBManager.getAccounts { n = it.size }
        settle("accounts not read") { n != null }
        return n!!
    }

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        // The store JSON holds two labels, one with a doneTime and one without, which the labels
        // test relies on. Its shopName is the value the nickname screen is expected to show first.
        UserInfoManager.user = LoginEntity("t-1", "003", "Bo", "1", null)
        UserInfoManager.store = Gson().fromJson("""{"userName":"13800000000","shopName":"Bo的店","specialLabels":[
            {"displayActivityName":"金牌门店","createTime":"2024-01-01","doneTime":"2024-02-01"},{"displayActivityName":"新店","createTime":"2024-03-01"}]}""",
            StoreInfoEntity::class.java)
        // Clearing also goes through DBManager, so the test waits until a fresh read counts zero
        // accounts before any test body runs.
        DBManager.clearAccount()
        settle("accounts not cleared") { accounts() == 0 }
    }

    @Test
    fun settingsSwitchesAccountOffersTheUpdateAndLogsOut() {
        // One saved account is in place before the settings screen opens, and the next step waits
        // for the switch entry to be shown before tapping it.
        DBManager.addAccount(AccountTable(0, "13800000000", "abc12345", "003", "Bo"))
        settle("account not saved") { accounts() == 1 }
        val settings = open(SettingActivity::class.java)
        settle("no switch entry") { settings.findViewById<View>(R.id.tv_toggle).isShown }
        settings.tap(R.id.tv_toggle)
        next(settings, AccountSwitchActivity::class.java)

        // The same version path is answered three times in turn. First isNeedUpdate is false,
        // which only gives a toast. Next comes an optional update, whose UpdateActivity intent
        // must carry force=false. Last comes a forced update, whose dialog shows the version
        // prefixed with V.
        server.put("mmtv2-misc/misc/appVersion/newest/detail", ok("""{"appVersion":"3.2.7","description":"","isNeedUpdate":false,"isForceUpdate":false,"isApk":true,"url":"http://127.0.0.1/a.apk"}"""))
        settings.tap(R.id.tv_check)
        settle("no latest-version toast") { ShadowToast.getTextOfLatestToast() == "当前已是最新版" }
        server.put("mmtv2-misc/misc/appVersion/newest/detail", ok("""{"appVersion":"3.3.0","description":"修复问题","isNeedUpdate":true,"isForceUpdate":false,"isApk":true,"url":"http://127.0.0.1/a.apk"}"""))
        settings.tap(R.id.tv_check)
        assertEquals(false, started(settings, UpdateActivity::class.java).getBooleanExtra("force", true))
        server.put("mmtv2-misc/misc/appVersion/newest/detail", ok("""{"appVersion":"3.3.0","description":"修复问题","isNeedUpdate":true,"isForceUpdate":true,"isApk":true,"url":"http://127.0.0.1/a.apk"}"""))
        settings.tap(R.id.tv_check)
        next(settings, UpdateActivity::class.java)
        assertEquals("V3.3.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_version).text.toString())

        // Logging out goes through a confirm dialog. After confirming, LoginActivity starts and
        // the saved account count must read zero.
        server.put("mmtv2-user/account/logout", ok("null"))
        settings.tap(R.id.tv_logout)
        tap(dialog().findViewById(R.id.tv_confirm))
        next(settings, LoginActivity::class.java)
        settle("saved accounts kept") { accounts() == 0 }
    }

    @Test
    fun helpShowsTheServicePhoneAndLogsOffWithACode() {
        // The help screen reads its service phone from the system config answer. The log-off flow
        // then refuses to go on, with one toast per missing field, until a phone and then a code
        // are entered.
        server.put("mmtv2-misc/systemConfig/getSystemConfig", ok("""{"serviceTelShop":"400-800-1234"}"""))
        server.put("mmtv2-user/account/sendSmsCode", ok("null"))
        server.put("mmtv2-user/account/checkSmsCode", ok("null"))
        server.put("mmtv2-user/fore/shop/leave_from_platform", ok("null"))
        val help = open(HelpActivity::class.java)
        settle("no service phone") { help.text(R.id.tv_phone) == "400-800-1234" }
        help.tap(R.id.tv_destroy)
        // Confirming on the first log-off page starts the second page, where the phone and code
        // are typed.
        val logoff = next(next(help, LogoffAccountActivity::class.java).apply { tap(R.id.tv_confirm) }, LogoffAccount2Activity::class.java)
        logoff.tap(R.id.tv_confirm)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        logoff.type(R.id.edit_phone, "13800000000")
        logoff.tap(R.id.tv_getCode)
        settle("no code") { server.requests("mmtv2-user/account/sendSmsCode").isNotEmpty() }
        // The code request body must name the CANCELLATION scene.
        assertEquals("CANCELLATION", sent("mmtv2-user/account/sendSmsCode", 0).getString("scene"))
        logoff.tap(R.id.tv_confirm)
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast())
        logoff.type(R.id.edit_code, "246810")
        logoff.tap(R.id.tv_confirm)
        // After the final confirm dialog, the typed code is posted to checkSmsCode, a toast
        // reports the submission, UserInfoManager.user is cleared and LoginActivity starts.
        tap(dialog().findViewById(R.id.tv_confirm))
        next(logoff, LoginActivity::class.java)
        assertEquals("246810", sent("mmtv2-user/account/checkSmsCode", 0).getString("smsCode"))
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast())
        assertNull(UserInfoManager.user)
    }

    @Test
    fun collectSelectsAndDeletesGoods() {
        // Each of the three placeholders in the template gets the row number. Row n therefore has
        // goodsId gn, a name ending in n and favorite id cn, so selecting the second row (index 1)
        // must send idList ["c2"].
        val item = """{"frontCoverImage":"","goodsId":"g%s","goodsName":"奶粉%s","id":"c%s","price":"99","status":"1","tradeModeCode":"0","nonBatch":"0"}"""
        server.put("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage", ok("""{"pages":1,"total":2,"pageList":[${item.format(1, 1, 1)},${item.format(2, 2, 2)}]}"""))
        server.put("mmtv2-goods/goods/goodsFavorite/batchDelete", ok("null"))
        val collect = open(CollectActivity::class.java)
        val list = rows(collect, 2)
        assertEquals("¥99", list.getChildAt(1).findViewById<TextView>(R.id.tv_price).text.toString())
        // tv_toggle switches the list into selection mode. Confirming with nothing selected gives
        // a toast and sends no delete.
        collect.tap(R.id.tv_toggle)
        collect.tap(R.id.tv_confirm)
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        rows(collect, 2).getChildAt(1).performClick()
        collect.tap(R.id.tv_confirm)
        settle("nothing deleted") { server.requests("mmtv2-goods/goods/goodsFavorite/batchDelete").isNotEmpty() }
        assertEquals("[\"c2\"]", sent("mmtv2-goods/goods/goodsFavorite/batchDelete", 0).getJSONArray("idList").toString())
        // A successful delete refetches the page, making a second request. The search action then
        // makes a third request, whose key is the typed text.
        settle("list not reloaded") { server.requests("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage").size == 2 }
        collect.type(R.id.edit_query, "奶粉2")
        collect.findViewById<TextView>(R.id.edit_query).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle("search not sent") { server.requests("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage").size == 3 }
        assertEquals("奶粉2", sent("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage").getString("key"))
    }

    @Test
    fun aMessageOpensItsPageAndAnUnreadOneIsReportedRead() {
        // isUnReadMsg is 1 for m1 and 0 for m2. Opening the already read m2 leaves the result
        // RESULT_CANCELED, while opening the unread m1 sets RESULT_OK.
        val msg = """{"id":"m%s","isUnReadMsg":"%s","msgContent":"内容","msgTitle":"通知%s","imageOrCharacter":"0","showTime":"2024-05-01"}"""
        server.put("mmtv2-misc/sysMessage/appMsgPage", ok("""{"pages":1,"total":2,"pageList":[${msg.format(1, 1, 1)},${msg.format(2, 0, 2)}]}"""))
        val messages = open(MessageActivity::class.java)
        val list = rows(messages, 2)
        assertEquals("通知2", list.getChildAt(1).findViewById<TextView>(R.id.tv_title).text.toString())
        list.getChildAt(1).performClick()
        assertEquals("m2", next(messages, WebInfoActivity::class.java).intent.getStringExtra("EXTRA-ID"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(messages).resultCode)
        list.getChildAt(0).performClick()
        assertEquals("m1", next(messages, WebInfoActivity::class.java).intent.getStringExtra("EXTRA-ID"))
        assertEquals(Activity.RESULT_OK, shadowOf(messages).resultCode)
    }

    @Test
    fun theNicknameIsSentAndKept() {
        // A name of a single space is rejected with a toast. A real name is sent as shopNickName
        // and copied into UserInfoManager.store, and the screen finishes with RESULT_OK.
        server.put("mmtv2-user/fore/shop/setShopNickName", ok("null"))
        val name = open(ModifyNickNameActivity::class.java)
        assertEquals("Bo的店", name.text(R.id.tv_name))
        name.type(R.id.edit_name, " ")
        name.tap(R.id.tv_confirm)
        assertEquals("请输入微店名称", ShadowToast.getTextOfLatestToast())
        name.type(R.id.edit_name, "Bo小铺")
        name.tap(R.id.tv_confirm)
        settle("not saved") { name.isFinishing }
        assertEquals("Bo小铺", sent("mmtv2-user/fore/shop/setShopNickName", 0).getString("shopNickName"))
        assertEquals("Bo小铺", UserInfoManager.store?.shopNickName)
        assertEquals(Activity.RESULT_OK, shadowOf(name).resultCode)
    }

    @Test
    fun labelsListTheStoreLabelsWithTheirTime() {
        // The first label has both times and shows its doneTime. The second has no doneTime and
        // shows its createTime.
        val list = rows(open(LabelActivity::class.java), 2)
        assertEquals("获取时间：2024-02-01", list.getChildAt(0).findViewById<TextView>(R.id.tv_date).text.toString())
        assertEquals("获取时间：2024-03-01", list.getChildAt(1).findViewById<TextView>(R.id.tv_date).text.toString())
    }

    @Test
    fun customerServiceOpensTheChatWithTheCallersFieldsAndShowsTheAdvert() {
        // The SFSAFAFS extra is appended to Constant.SERVICE_LINK after an ampersand to give the
        // URL the web view loads. The advert view becomes visible once the advert answer arrives.
        server.put("mmtv2-misc/advert/getCustomerServiceAdv", ok("""{"adFrontCoverImage":"http://127.0.0.1/ad.png"}"""))
        val kefu = open(KefuActivity::class.java, "SOURCE" to "订单详情", "SFSAFAFS" to "custom_field_1=A01")
        assertEquals(Constant.SERVICE_LINK + "&custom_field_1=A01", shadowOf(kefu.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        settle("no advert") { kefu.findViewById<View>(R.id.iv_adv).isShown }
    }
}
