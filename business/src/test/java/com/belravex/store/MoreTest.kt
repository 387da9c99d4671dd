/*
 * Drives the store app's "more" screens (settings, service, feedback, messages, addresses,
 * favourites, web pages and the photo view) under Robolectric against the local shop server that
 * ShopServerRunner provides. Each test first gives canned answers for server paths with answer. It
 * then opens a screen, taps through it, and checks the request bodies the app sent (sent), along
 * with the texts, toasts or loaded URLs that result. Every test starts signed in with the shop
 * answered, and most reach their screen through mine(). next picks up the screen the last tap
 * opened, so the taps must follow the order in which the app opens screens.
 */
package com.belravex.store

import android.content.Intent
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.ui.common.WebActivity
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.common.WebArticleByIdActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.more.AddressActivity
import com.belravex.store.ui.more.AddressAppendActivity
import com.belravex.store.ui.more.CollectActivity
import com.belravex.store.ui.more.FeedbackActivity
import com.belravex.store.ui.more.MessageActivity
import com.belravex.store.ui.more.MessageDetailActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.ui.more.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner

/** Settings, service, feedback, messages, addresses, favourites, web pages and the photo view (the host has no web engine: its WebView gets no size, so only what it loads is checked). */
@RunWith(ShopServerRunner::class)
class MoreTest {

    /**
     * Every test starts signed in as user "2" with the shop's answers in place, so screens that
     * need an account or shop data load without further setup.
     */
    @Before
    fun store() {
        user("2")
        answerShop()
    }

    /** The main screen's mine tab, once the shop is loaded. */
    private fun mine(): Screen<MainActivity> {
        // Opens the main screen and switches to the mine tab; checking a text from the loaded data
        // before returning keeps callers from tapping before the tab has filled in.
        val main = open(MainActivity::class)
        main.tap(R.id.tab_mine)
        main.see("Ann")
        return main
    }

    @Test
    fun settingsShowTheAccountAndCheckForUpdatesClearShowAboutAndLogOut() {
        // A "null" newest-version answer is what makes the update check below end in the
        // up-to-date toast.
        answer("mmtv2-misc/misc/appVersion/newest/detail", "null")
        answer("mmtv2-misc/agreement/getInfo", """{"content":"<p>关于正文</p>","id":"1","name":"关于"}""")
        val main = mine()
        main.tap(R.id.iv_setting)
        val setting = main.next(SettingActivity::class)
        // All four fields go into one list, so a single failed assert shows which field differs.
        assertEquals(listOf("ann", "13800000000", "修改手机号", "2.0.12"),
            listOf(R.id.tv_account, R.id.tv_phone, R.id.tv_bind, R.id.tv_version).map { setting.text(it) })
        setting.tap("检查更新")
        awaitToast("已是最新版本")
        // Clearing needs no server call, so the toast is read straight away with toast(); the
        // update check above waits with awaitToast because its toast follows a server answer.
        setting.tap("清空")
        assertEquals("已清理", toast())
        setting.tap("关于")
        val about = setting.next(WebArticleActivity::class)
        // The about page asks for its agreement by the identify key "about_MMT".
        assertEquals("about_MMT", sent("mmtv2-misc/agreement/getInfo").getString("identify"))
        // The title comes from the app rather than from the answer's "name": the answer says "关于",
        // but the bar shows "关于示例商城".
        assertEquals("关于示例商城", about.text(R.id.tv_titleBar_title))
        setting.tap("退出登录")
        setting.tap("确认")
        // Logging out clears UserInfoManager.user only after the confirm dialog's action has run,
        // so the test waits for it before asserting.
        await { UserInfoManager.user == null }
        assertNull(UserInfoManager.user)
    }

    @Test
    fun serviceOpensTheOnlineServicePage() {
        val main = mine()
        main.tap("服务")
        val service = main.next(ServiceActivity::class)
        assertEquals("在线客服", service.text(R.id.tv_titleBar_title))
        // The shadow records the URL the page was told to load, which must be
        // Constant.SERVICE_LINK.
        assertEquals(Constant.SERVICE_LINK, shadowOf(service.activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun feedbackRefusesAnEmptyMessageAndSendsTheText() {
        answer("mmtv2-misc/feedback/save", "null")
        val main = mine()
        main.tap(R.id.iv_setting)
        val setting = main.next(SettingActivity::class)
        setting.tap("意见反馈")
        val feedback = setting.next(FeedbackActivity::class)
        // Sending with an empty message only shows the prompt toast; the text is typed afterwards
        // and sent on the second tap.
        feedback.tap(R.id.tv_titleBar_right)
        assertEquals("请输入您的建议或者意见", toast())
        feedback.type(R.id.edit_message, "希望增加夜间模式")
        feedback.tap(R.id.tv_titleBar_right)
        assertEquals("希望增加夜间模式", sent("mmtv2-misc/feedback/save").getString("message"))
        // Each awaited "ok-" toast in these tests ends with the last segment of the path that was
        // answered, here "save".
        awaitToast("ok-save")
    }

    @Test
    fun messagesListOpenTheDetailAndDeleteAfterConfirming() {
        // Two messages, one unread and one read; tapping the first title must open the detail for
        // pushId p1.
        answer("mmtv2-misc/sysMessage/appMsgPage", """{"pageList":[{"isRead":false,"noticeContent":"内容一","noticeTitle":"通知一","pushId":"p1","pushTime":"2026-12-10"},
            {"isRead":true,"noticeContent":"内容二","noticeTitle":"通知二","pushId":"p2","pushTime":"2026-12-11"}],"pages":1,"total":2}""")
        answer("mmtv2-misc/sysMessage/getInfo", """{"isRead":true,"noticeContent":"内容一全文","noticeTitle":"通知一","pushId":"p1","pushTime":"2026-12-10"}""")
        answer("mmtv2-misc/sysMessage/delete", "null")
        val main = open(MainActivity::class)
        main.tap(R.id.iv_message)
        val messages = main.next(MessageActivity::class)
        // The list asks for its page with showType "LIST".
        assertEquals("LIST", sent("mmtv2-misc/sysMessage/appMsgPage").getString("showType"))
        messages.tap("通知一")
        val detail = messages.next(MessageDetailActivity::class)
        // The detail is fetched by the tapped row's pushId, and it shows the full text from
        // getInfo rather than the list's short text.
        assertEquals("p1", sent("mmtv2-misc/sysMessage/getInfo").getString("pushId"))
        detail.see("内容一全文")
        // Deleting takes two taps: the confirm button, then the dialog's "OK". The delete request
        // carries the same pushId.
        detail.tap(R.id.tv_confirm)
        detail.tap("OK")
        assertEquals("p1", sent("mmtv2-misc/sysMessage/delete").getString("pushId"))
        // After the delete the detail screen finishes. Back on the list, a second appMsgPage
        // request (index 1) shows that the list reloaded.
        await { detail.activity.isFinishing }
        detail.backTo(messages)
        sent("mmtv2-misc/sysMessage/appMsgPage", 1)
    }

    @Test
    fun addressesAreListedEditedDeletedAndAddedWithAnAreaAndALongEnoughAddress() {
        // Two addresses: a1 is marked default ("1") and a2 is not ("2"). Each row shows name and
        // phone with three spaces between them.
        answer("mmtv2-user/shopAddress/page", """{"pageList":[{"address":"体育西路100号","id":"a1","isDefault":"1","name":"张三","phone":"13800000021","provinceName":"广东","municipalityName":"广州","districtName":"天河"},
            {"address":"人民路2号","id":"a2","isDefault":"2","name":"李四","phone":"13800000022","provinceName":"广东","municipalityName":"深圳","districtName":"福田"}],"pages":1,"total":2}""")
        answer("mmtv2-misc/area/getAreaByPCode", """[{"areaCode":"P1","areaName":"广东","level":"2"},{"areaCode":"C1","areaName":"广州","level":"3"},{"areaCode":"D1","areaName":"天河","level":"4"}]""")
        answer("mmtv2-user/shopAddress/delete", "null")
        answer("mmtv2-user/shopAddress/edit", "null")
        val main = mine()
        main.tap("地址")
        val addresses = main.next(AddressActivity::class)
        addresses.see("李四   13800000022")
        // The first edit button belongs to a1, as the id sent at the save below shows.
        addresses.tap("编辑")
        val edit = addresses.next(AddressAppendActivity::class)
        assertEquals("编辑收货地址 张三", edit.text(R.id.tv_titleBar_title) + " " + edit.text(R.id.edit_name))
        // Saving an unchanged address still sends an edit request, carrying the address id a1.
        edit.tap(R.id.tv_titleBar_right)
        assertEquals("a1", sent("mmtv2-user/shopAddress/edit").getString("id"))
        // The edit screen finishes after saving. The list then asks for its page a second time
        // (index 1).
        await { edit.activity.isFinishing }
        edit.backTo(addresses)
        sent("mmtv2-user/shopAddress/page", 1)
        // Delete also needs the "确认" confirm tap before the request goes out with a1's id.
        addresses.tap("删除")
        addresses.tap("确认")
        assertEquals("a1", sent("mmtv2-user/shopAddress/delete").getString("id"))
        // The title bar's right button opens the same AddressAppendActivity, this time for a new
        // address.
        addresses.tap(R.id.tv_titleBar_right)
        val append = addresses.next(AddressAppendActivity::class)
        append.type(R.id.edit_name, "王五")
        append.type(R.id.edit_phone, "13800000023")
        // A one-character detail address fails the length rule, so the save is refused with a
        // toast before any area is picked.
        append.type(R.id.edit_address, "短")
        append.tap(R.id.tv_titleBar_right)
        assertEquals("详情地址必须超过6个字符", toast())
        // The area picker is answered with one list holding levels 2, 3 and 4. Tapping province,
        // city and district in turn fills in the area.
        append.tap(R.id.tv_address)
        for (area in listOf("广东", "广州", "天河")) append.tap(area)
        append.type(R.id.edit_address, "花城大道88号")
        append.tap(R.id.tv_titleBar_right)
        // This is the second edit request (index 1). It carries the area codes P1, C1 and D1, not
        // the names that were tapped, followed by the typed address.
        val body = sent("mmtv2-user/shopAddress/edit", 1)
        assertEquals("P1 C1 D1 花城大道88号", listOf("province", "municipality", "district", "address").joinToString(" ") { body.getString(it) })
        awaitToast("ok-edit")
    }

    @Test
    fun favouritesAreRemovedOnlyWhenSomeAreSelected() {
        // Two favourites; seeing the second price confirms that both rows are rendered before
        // editing starts.
        answer("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage", """{"pageList":[{"goodsNumber":"1","id":"f1","goodsNameSale":"奶粉一号","goodsCodeSale":"G1","shopPrice":"99.00"},
            {"goodsNumber":"1","id":"f2","goodsNameSale":"尿布二号","goodsCodeSale":"G2","shopPrice":"59.00"}],"pages":1,"total":2}""")
        answer("mmtv2-goods/goods/goodsFavorite/batchDelete", "null")
        val main = mine()
        main.tap("收藏")
        val collect = main.next(CollectActivity::class)
        collect.see("¥59.00")
        // The right title button switches the list into a select mode. Removing with nothing
        // selected only shows "请选择商品".
        collect.tap(R.id.tv_titleBar_right)
        collect.tap("取消")
        assertEquals("请选择商品", toast())
        // After select-all, one batchDelete request sends both ids in list order.
        collect.tap("全选")
        collect.tap("取消")
        assertEquals("""["f1","f2"]""", sent("mmtv2-goods/goods/goodsFavorite/batchDelete").getJSONArray("idList").toString())
        awaitToast("ok-batchDelete")
    }

    @Test
    fun aLinkBannerOpensItsPageTitledWithTheBannerName() {
        // The aggregation answer has one LINK banner and one "more" entry. Waiting for "推荐" makes
        // sure the page has rendered before the banner image is tapped.
        answer("mmtv2-misc/fore/home/aggregation", """{"banner":[{"advertName":"活动页","id":1,"jumpResource":"http://127.0.0.1:1/x.html","jumpType":"LINK"}],
            "brand":[],"live":[],"spread":[],"more":[{"advertName":"推荐","id":3,"jumpResource":"r1","jumpType":"RECOMMEND"}]}""")
        val main = open(MainActivity::class)
        main.see("推荐")
        main.tap(R.id.iv_image)
        val web = main.next(WebActivity::class)
        // The web page's title is the banner's advertName, and its URL is the banner's
        // jumpResource.
        assertEquals("活动页", web.text(R.id.tv_titleBar_title))
        assertEquals("http://127.0.0.1:1/x.html", shadowOf(web.activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun anArticleIsLoadedByItsId() {
        answer("mmtv2-misc/article/getArticleById", """{"content":"<p>文章正文</p>","id":"art1","name":"文章一"}""")
        // The title and the article id ("data") travel as intent extras. The id is sent as "id" to
        // getArticleById.
        val article = open(WebArticleByIdActivity::class, Intent().putExtra(Intent.EXTRA_TITLE, "文章一").putExtra("data", "art1"))
        assertEquals("art1", sent("mmtv2-misc/article/getArticleById").getString("id"))
        assertEquals("文章一", article.text(R.id.tv_titleBar_title))
        // The content is loaded with loadDataWithBaseURL only after the answer arrives, so the
        // test waits for the shadow to record it before reading its data.
        await { shadowOf(article.activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(article.activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("文章正文"))
    }

    @Test
    fun thePhotoViewPagesThroughThePhotosFromTheChosenOne() {
        // Two photo URLs are passed under "data", and the "FDSAF" extra of 1 picks the starting
        // photo. So the pager holds two pages and opens on the second.
        val photos = open(PhotoViewActivity::class, Intent().putExtra(Intent.EXTRA_TITLE, "营业执照")
            .putStringArrayListExtra("data", arrayListOf("http://x/b.png", "http://x/m.png")).putExtra("FDSAF", 1))
        assertEquals("营业执照", photos.text(R.id.tv_titleBar_title))
        val pager = photos.view(R.id.viewPager) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        photos.view(R.id.iv_image)
    }
}
