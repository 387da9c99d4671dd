/*
 * Starts the app from its launch intent with a signed-in user, follows the splash screen to
 * MainActivity, and walks the 首页, 商品, 店铺 and 我的 tabs. On each tab it counts the list rows that
 * have a size on screen, checks a few formatted texts and checks which activity each entry starts.
 * Two more tests build TempMainActivity with no user. They check that the visitor tabs fill their
 * lists and that some entries start screens while others show a dialog. They also check that a
 * category icon URL is fetched from the server. Each test calls serve() first, because it points
 * the server at a fresh directory and sets every reply the tabs ask for. An idle() follows each
 * tab switch so its data has arrived before rows are counted.
 */
package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.SplashActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.main.temp.TempMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** The main screen's tabs show the server's rows on the default screen, and their entries open their screens. */
@RunWith(ShopServerRunner::class)
class MainTabsTest {
    /**
     * A single server is shared by every test. serve() resets its data directory.
     */
    private val server = ShopServer.shared()

    /**
     * Most replies hold two rows, so the row counts asserted below follow directly from these
     * bodies.
     */
    private fun serve() {
        server.use(Files.createTempDirectory("shop").toFile())
        answer("mmtv2-user/fore/shop/info", """{"id":"s1","shopName":"安店","shopNickName":"安安小店","userName":"13812345678","isOldSystem":true,"paymentShopFlag":false,"aiDigitalPersonAvailable":true}""")
        answer("mmtv2-misc/fore/home/aggregation", """{"bannerAdvertList":[{"id":"b1","adName":"横幅一"},{"id":"b2","adName":"横幅二"}],"messageList":[],"openAdvertList":[],"activityAdvertList":[]}""")
        answer("mmtv2-goods/d2b/mall/getMarketZoneList", """[{"id":"z1","adName":"专区甲","groupId":"g9","goodsList":[]},{"id":"z2","adName":"专区乙","groupId":"g8","goodsList":[]}]""")
        answer("mmtv2-goods/d2b/mall/getMallGroupList", """[{"groupId":"grp1","showName":"奶粉"},{"groupId":"grp2","showName":"辅食"}]""")
        // The two goods give the two rows of recyclerView, and the second one's name, 跨境奶粉二段, is
        // tapped to reach goods detail.
        answer("mmtv2-goods/d2b/mall/skuSearch", """{"pages":1,"total":2,"pageList":[{"goodsId":"g1","goodsName":"能恩奶粉一段","price":"100","priceRetail":"120","taxes":"0","tradeType":"1","nonBatch":"0"},{"goodsId":"g2","goodsName":"跨境奶粉二段","price":"200","priceRetail":"220","taxes":"10","tradeType":"1","nonBatch":"0"}]}""")
        answer("mmtv2-goods/d2b/mall/getAppBrandList", """[{"brandId":"br1","appletShowName":"雀巢品牌"},{"brandId":"br2","appletShowName":"惠氏品牌"}]""")
        // The second rule's discount, 满3件8折, is the text tv_group_2 must show.
        answer("mmtv2-activity/activity/bundle/appBundleRulePage", """{"pages":1,"total":2,"pageList":[{"ruleId":"r1","discount":"满2件9折"},{"ruleId":"r2","discount":"满3件8折"}]}""")
        answer("mmtv2-activity/activity/display/fore/applicablePagedActivity", """{"pages":1,"total":2,"pageList":[{"id":"t1","name":"陈列任务一"},{"id":"t2","name":"陈列任务二"}]}""")
        // The category tree is three levels deep. The two first-level entries give the 商品 tab its
        // two rows, and the third-level names 一段 and 二段 are the entries tapped there.
        answer("mmtv2-goods/d2b/mall/getAppCategoryList", """[{"appletShowName":"奶粉","categoryId":"c1","level":"1","pid":"0","child":[{"appletShowName":"婴儿奶粉","categoryId":"c11","level":"2","pid":"c1","child":[{"appletShowName":"一段","categoryId":"c111","icon":"","level":"3","pid":"c11"},{"appletShowName":"二段","categoryId":"c112","icon":"","level":"3","pid":"c11"}]}]},{"appletShowName":"辅食","categoryId":"c2","level":"1","pid":"0","child":[]}]""")
        // allIncome 1234.5 must show as 1234.50, with two decimals, on the 店铺 tab.
        answer("mmtv2-user/fore/shop/data_statistics", """{"allIncome":"1234.5","monthIncome":"234.5","canWithdrawAmount":"100"}""")
        // orderCount 120 is more than two digits, so the 我的 tab's tv_unSendCount shows 99+.
        answer("mmtv2-order/d2b/order/d2bOrder/orderCountStatus", """[{"status":"20","orderCount":3},{"status":"30","orderCount":120}]""")
    }

    /** Taps what shows [text] as a user would (it must have a size on screen) and names the screen it opened. */
    private fun open(activity: Activity, text: String): String? {
        // nextStartedActivity also takes the intent off Robolectric's queue, so each call sees
        // only what its own tap started. It returns null when the tap started nothing.
        tap(activity, text)
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    /** The view [id] of the tab showing. */
    private fun <T : View> tab(activity: Activity, id: Int): T =
        (activity as FragmentActivity).supportFragmentManager.fragments.single { it.isVisible }.requireView().findViewById(id)

    /** The rows of the showing tab's list [id] that have a size on screen. */
    private fun rows(activity: Activity, id: Int): Int {
        // First make sure the list itself was laid out. Otherwise a count of zero could hide a
        // list that was never measured.
        val list = tab<RecyclerView>(activity, id)
        assertTrue("list has no size", list.width > 0 && list.height > 0)
        // Children with zero height are left out, so only rows actually drawn with a size are
        // counted.
        return (0 until list.childCount).count { list.getChildAt(it).height > 0 }
    }

    @Test
    fun theTabsShowTheServersRowsAndTheirEntriesOpenTheirScreens() {
        serve()
        UserInfoManager.user = LoginEntity("t-1", "003", "ann", "1", null)
        // These flags, together with the user set above, are the state in which the splash screen
        // is expected to start MainActivity.
        Constant.isFirstUse = false
        Constant.isAgreePrivate2 = true
        Constant.hasAgreeUpdate = false
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // The wait gives the splash screen time to start its next activity before that activity is
        // read.
        idle(3000)
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // MainActivity is built from the very intent the splash screen sent, so any extras it
        // carried are kept.
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        idle()

        // 首页: goods, groups (with the added 全部商品), zones, brands
        assertEquals(2, rows(main, R.id.recyclerView))
        // The count is the two groups from getMallGroupList plus one.
        assertEquals(3, rows(main, R.id.recyclerViewTab))
        assertEquals(2, rows(main, R.id.recyclerViewBrand))
        assertEquals(2, rows(main, R.id.recyclerViewControl))
        assertEquals("满3件8折", tab<TextView>(main, R.id.tv_group_2).text.toString())
        assertEquals("com.syrazo.nestle.ui.goods.BrandGoodsActivity", open(main, "雀巢品牌"))
        // The second zone row is clicked by position, not by text, and it must start
        // GoodsSetActivity.
        tab<RecyclerView>(main, R.id.recyclerViewControl).getChildAt(1).performClick()
        assertEquals("com.syrazo.nestle.ui.goods.GoodsSetActivity", shadowOf(main).nextStartedActivity?.component?.className)
        assertEquals("com.syrazo.nestle.ui.goods.GoodsDetailActivity", open(main, "跨境奶粉二段"))
        // The task entry must be laid out with a size before its click is checked.
        val task = tab<View>(main, R.id.layout_task)
        assertTrue(task.width > 0 && task.height > 0)
        task.performClick()
        assertEquals("com.syrazo.nestle.ui.task.TaskCenterActivity", shadowOf(main).nextStartedActivity?.component?.className)

        // open taps the bottom tab label here. A tab switch starts no activity, so its result is
        // ignored.
        open(main, "商品")
        idle()
        assertEquals(2, rows(main, R.id.recyclerViewTab))
        // 二段 is a third-level category from getAppCategoryList.
        assertEquals("com.syrazo.nestle.ui.goods.GoodsCategoryActivity", open(main, "二段"))

        open(main, "店铺")
        idle()
        assertEquals("1234.50", tab<TextView>(main, R.id.tv_totalEarnings).text.toString())
        // Every entry is tapped on the same activity in turn. Because open takes each started
        // intent off the queue, each check sees only its own screen.
        for ((entry, screen) in listOf("微店商品" to "goods.StoreGoodsActivity", "员工管理" to "store.StaffManagerActivity",
                "微店订单" to "old.OrderListForStoreActivity", "微店售后单" to "old.OrderAfterSaleForStoreActivity", "收益" to "old.OldMoneyManagerActivity"))
            assertEquals("com.syrazo.nestle.ui.$screen", open(main, entry))

        open(main, "我的")
        idle()
        assertEquals("99+", tab<TextView>(main, R.id.tv_unSendCount).text.toString())
        for ((entry, screen) in listOf("个人设置" to "user.SettingActivity", "帮助中心" to "user.HelpActivity", "收藏夹" to "user.CollectActivity",
                "平台协议" to "user.ProtocolActivity", "提现账户" to "user.BankAccountActivity", "优惠券" to "user.CouponActivity",
                "Ai形象定制" to "ai.AiDigitalHumanActivity", "我的订单" to "old.OrderListForPlatformActivity", "退款售后" to "old.OrderAfterSaleForPlatformActivity"))
            assertEquals("com.syrazo.nestle.ui.$screen", open(main, entry))
    }

    @Test
    fun theVisitorTabsShowTheirRowsAndAskToLogIn() {
        serve()
        UserInfoManager.user = null
        // With no user, the visitor activity is built directly, without going through the splash
        // screen.
        val visitor = Robolectric.buildActivity(TempMainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), TempMainActivity::class.java)).setup().get()
        idle()
        assertEquals(2, rows(visitor, R.id.recyclerView))
        assertEquals(2, rows(visitor, R.id.recyclerViewBrand))
        assertEquals("com.syrazo.nestle.ui.goods.BrandGoodsActivity", open(visitor, "惠氏品牌"))
        open(visitor, "商品")
        idle()
        assertEquals("com.syrazo.nestle.ui.goods.GoodsCategoryActivity", open(visitor, "一段"))
        open(visitor, "店铺")
        open(visitor, "员工管理")
        // On the visitor's 店铺 tab, 员工管理 shows a dialog rather than a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The dialog is dismissed so the later isShowing check cannot pass on this one if 帮助中心
        // opened nothing.
        ShadowDialog.getLatestDialog().dismiss()
        open(visitor, "我的")
        open(visitor, "帮助中心")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theVisitorCategoryGridLoadsTheCategorysIcon() {
        serve()
        // The category reply is replaced with one whose icon points at the server's own img path,
        // so the image load appears in server.requests.
        answer("mmtv2-goods/d2b/mall/getAppCategoryList", """[{"appletShowName":"奶粉","categoryId":"c1","level":"1","pid":"0","child":[{"appletShowName":"婴儿奶粉","categoryId":"c11","level":"2","pid":"c1",
            "child":[{"appletShowName":"一段","categoryId":"c111","icon":"${server.url()}img/c111.png","level":"3","pid":"c11"}]}]}]""")
        UserInfoManager.user = null
        val visitor = Robolectric.buildActivity(TempMainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), TempMainActivity::class.java)).setup().get()
        idle()
        open(visitor, "商品")
        // The icon request can arrive after idle() has returned, so the check waits for it.
        settle("the icon was not asked for") { server.requests("img/c111.png").isNotEmpty() }
    }
}
