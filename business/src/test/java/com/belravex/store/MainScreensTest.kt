/*
 * Opens MainActivity and MainStoreActivity against stubbed server answers and checks what their
 * tabs show and which requests they send. @Before signs in with user("2") and calls answerShop().
 * Some tests repeat both calls with type 3 or 4 to get the store screen's variants. A test stubs
 * paths with answer before opening a screen, drives it with tap, see, view and text, follows
 * launches with next, and reads request bodies with sent. The optional index on sent picks the nth
 * request to that path.
 */
package com.belravex.store

import android.view.View
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.active.CouponActivity
import com.belravex.store.ui.active.MarketingManagerActivity
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.ui.main.LiveActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.belravex.store.ui.main.ShopCarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import shopserver.ShopServerRunner

/** Both main screens and their tabs: home, category, cart, store, mine, live. */
@RunWith(ShopServerRunner::class)
class MainScreensTest {

    /**
     * Cart list path, used both to stub the cart and to count its reloads.
     */
    private val cart = "mmtv2-goods/d2b/mall/d2bShoppingCart/cartList"
    /**
     * Two lives on one page. One test derives a second list by replacing text in it, so the
     * applied-lives tab can be told apart from the live list.
     */
    private val lives = """{"pageList":[{"introduce":"介绍一","name":"直播一","roomCode":"R1","status":"1"},{"introduce":"介绍二","name":"直播二","roomCode":"R2","status":"1"}],"pages":1,"total":2}"""

    @Before
    fun store() {
        user("2")
        answerShop()
    }

    /**
     * One banner, one brand and two "more" entries whose jumpResource values, r1 and r2, come back
     * as advertJumpResource in the goods requests. live defaults to an empty array; a caller
     * passes one object to make the live banner appear.
     */
    private fun home(live: String = "") = answer("mmtv2-misc/fore/home/aggregation", """{"banner":[{"advertName":"轮播一","id":1,"jumpResource":"g1","jumpType":"GOODS"}],
        "brand":[{"advertName":"品牌一","id":2,"jumpResource":"b1","jumpType":"BRAND"}],"live":[$live],"spread":[],
        "more":[{"advertName":"推荐","id":3,"jumpResource":"r1","jumpType":"RECOMMEND"},{"advertName":"新品","id":4,"jumpResource":"r2","jumpType":"NEW"}]}""")

    /**
     * Every goods built here has code and id G1; only the name differs.
     */
    private fun goods(name: String) = """{"goodsCodeSale":"G1","goodsNameSale":"$name","id":"G1","salePrice":"99.00","showSaleTaxesPrice":"99.00","tradeType":"1","controlIsSale":"1","taxes":"0"}"""

    @Test
    fun mainScreenLoadsTheShopAndShowsItsFiveTabs() {
        val main = open(MainActivity::class)
        assertNull(main.activity.supportActionBar)
        for (tab in listOf(R.id.tab_home, R.id.tab_category, R.id.tab_shop, R.id.tab_store, R.id.tab_mine)) main.view(tab)
        // Opening the main screen alone sends the version check with os ANDROID, plus the vStore
        // and shop info requests.
        assertEquals("ANDROID", sent("mmtv2-misc/misc/appVersion/newest/detail").getString("os"))
        sent("mmtv2-user/vStore/info")
        sent("mmtv2-user/fore/shop/info")
    }

    @Test
    fun homeShowsTheAdvertsAndTheGoodsOfTheChosenTab() {
        home()
        answer("mmtv2-goods/d2b/mall/goodsListForAdvert", """{"pageList":[${goods("奶粉一号")}],"pages":1,"total":1}""")
        val main = open(MainActivity::class)
        main.see("推荐")
        // The first goods request uses the first "more" entry (r1) before any tap.
        assertEquals("r1", sent("mmtv2-goods/d2b/mall/goodsListForAdvert").getString("advertJumpResource"))
        main.view(R.id.iv_image)
        main.see("奶粉一号")
        // Re-stubbing the path changes only later answers, so the goods shown after the tap must
        // come from the second request.
        answer("mmtv2-goods/d2b/mall/goodsListForAdvert", """{"pageList":[${goods("尿布二号")}],"pages":1,"total":1}""")
        main.tap("新品")
        assertEquals("r2", sent("mmtv2-goods/d2b/mall/goodsListForAdvert", 1).getString("advertJumpResource"))
        main.see("尿布二号")
    }

    @Test
    fun categoryShowsTheChildrenOfTheChosenCategoryAndItsBrandsIfAny() {
        val child = "mmtv2-goods/d2b/mall/categoryChild"
        answer("mmtv2-goods/d2b/mall/getAppCategoryList", """[{"id":"c1","name":"母婴","pid":"0"},{"id":"c2","name":"美妆","pid":"0"}]""")
        answer(child, """{"brandGoodsTypeVOList":[{"goodsBrandCode":"b1","goodsBrandName":"品牌甲"}],"goodsTypeAdvertVOList":[],
            "treeList":[{"id":"c11","name":"奶粉","children":[{"id":"c111","name":"一段奶粉"},{"id":"c112","name":"二段奶粉"}]}]}""")
        val main = open(MainActivity::class)
        main.tap(R.id.tab_category)
        // The first category, c1, is requested without a tap; tapping the second one sends c2 as
        // the second request.
        assertEquals("c1", sent(child).getString("firstTypeId"))
        main.see("二段奶粉")
        main.see("品牌甲")
        answer(child, """{"brandGoodsTypeVOList":[],"goodsTypeAdvertVOList":[],"treeList":[{"id":"c21","name":"面霜","children":[{"id":"c211","name":"日霜"}]}]}""")
        main.tap("美妆")
        assertEquals("c2", sent(child, 1).getString("firstTypeId"))
        main.see("日霜")
        // The second answer has no brands, so the brand layout stays hidden.
        assertFalse(main.activity.findViewById<View>(R.id.layout_brand).isShown)
    }

    @Test
    fun cartTotalsTheSelectionAndDeletesWhatIsSelectedInEditMode() {
        answer(cart, """{"goodsListVOList":[{"wareSeatCode":"W1","wareSeatName":"广州仓","goodsDetailVOList":[
            {"basicUnit":"罐","goodsCodeSale":"G1","goodsNameSale":"奶粉一号","showSaleTaxesPrice":"99.00","spec":"800g","specQty":2,"startQuantity":1,"status":"1"},
            {"basicUnit":"包","goodsCodeSale":"G2","goodsNameSale":"尿布二号","showSaleTaxesPrice":"59.00","spec":"L","specQty":1,"startQuantity":1,"status":"1"}]}]}""")
        answer("mmtv2-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart", "null")
        val main = open(MainActivity::class)
        main.tap(R.id.tab_shop)
        main.see("尿布二号")
        main.tap(R.id.tv_select)
        // Selecting all gives 99.00 × 2 + 59.00 × 1 = 257.00, with specQty acting as the quantity.
        assertEquals("257.00", main.text(R.id.tv_totalPrice))
        main.tap("编辑")
        main.tap(R.id.tv_delete)
        // Edit mode starts with nothing selected, so deleting gives this toast until tv_select is
        // tapped again.
        assertEquals("请选择商品", toast())
        main.tap(R.id.tv_select)
        main.tap(R.id.tv_delete)
        assertEquals("""["G1","G2"]""", sent("mmtv2-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart").getJSONArray("goodsCodeSaleList").toString())
        // A second cart request must follow the delete, showing that the cart reloads.
        sent(cart, 1)
    }

    @Test
    fun theCartIsClosedToAStoreUnderReview() {
        // Re-stubs the shop with verify "20". With that value the cart tab must refuse with a
        // toast.
        answerShop(verify = "20")
        val main = open(MainActivity::class)
        // Waits until vStore is set, so the review status is known before the cart tab is chosen.
        await { UserInfoManager.vStore != null }
        main.tap(R.id.tab_shop)
        assertEquals("抱歉，您的门店正在审核中，购物车功能暂不可用", toast())
    }

    @Test
    fun theCartScreenOfItsOwnGoesBack() {
        answer(cart, """{"goodsListVOList":[]}""")
        val screen = open(ShopCarActivity::class)
        screen.tap(R.id.layout_back)
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun thePlatformGoodsDetailOpensTheCart() {
        home()
        answer("mmtv2-goods/d2b/mall/goodsListForAdvert", """{"pageList":[${goods("奶粉一号")}],"pages":1,"total":1}""")
        answer("mmtv2-goods/d2b/mall/goodsDetail", """{"goodsStatus":"1","goodsCodeSale":"G1","goodsNameSale":"奶粉一号","goodsSalePictureUrlList":[],
            "salePriceMin":"99.00","showSaleTaxesPrice":"99.00","tradeType":"1","taxes":"0"}""")
        answer(cart, """{"goodsListVOList":[{"wareSeatCode":"W1","wareSeatName":"广州仓","goodsDetailVOList":[
            {"basicUnit":"包","goodsCodeSale":"G2","goodsNameSale":"尿布二号","showSaleTaxesPrice":"59.00","spec":"L","specQty":1,"startQuantity":1,"status":"1"}]}]}""")
        val main = open(MainActivity::class)
        await { UserInfoManager.vStore != null }
        main.tap("奶粉一号")
        val detail = main.next(GoodsDetailForPlatformActivity::class)
        assertEquals("G1", sent("mmtv2-goods/d2b/mall/goodsDetail").getString("goodsCodeSale"))
        // tradeType "1" shows as a trade label followed by the goods code.
        detail.see("保税贸易 | 货号:G1")
        detail.tap(R.id.tv_car)
        detail.next(ShopCarActivity::class).see("尿布二号")
    }

    @Test
    fun storeScreenShowsTodaysFiguresAndTheToolsOfTheMemberType() {
        // Re-signs in as type 4 and re-stubs the shop, overriding the type 2 from @Before.
        user("4")
        answerShop()
        val main = open(MainStoreActivity::class)
        main.see("Ann微店")
        // These figures come from the stubs set up by user and answerShop.
        assertEquals(listOf("¥12.50", "7", "3"), listOf(R.id.tv_todaySales, R.id.tv_todayOrder, R.id.tv_todayUser).map { main.text(it) })
        main.view(R.id.iv_setting)
        main.tap("营销管理")
        main.next(MarketingManagerActivity::class)
    }

    @Test
    fun aTypeThreeStoreHasNoSettingsAndNoMarketing() {
        user("3")
        answerShop()
        val main = open(MainStoreActivity::class)
        main.see("微店商品")
        // For type 3 the settings icon is hidden and no marketing entry is listed.
        assertFalse(main.activity.findViewById<View>(R.id.iv_setting).isShown)
        assertFalse("营销管理" in main.texts())
    }

    @Test
    fun mineShowsTheNameTheOrderCountsAndTheCoupons() {
        answer("mmtv2-order/d2b/order/d2bOrder/orderCountStatus", """{"afterSaleCount":"5","haveFinishedCount":"4","waitPayCount":"1","waitReceiveCount":"3","waitSendCount":"2"}""")
        val main = open(MainActivity::class)
        main.tap(R.id.tab_mine)
        // Waits for the after-sale count (5) before reading the other four counts, which map pay,
        // send, take and complete to 1 through 4.
        main.see("5")
        assertEquals("Ann", main.text(R.id.tv_name))
        assertEquals(listOf("1", "2", "3", "4"), listOf(R.id.tv_pay, R.id.tv_send, R.id.tv_take, R.id.tv_complete).map { main.text(it) })
        main.tap(R.id.layout_coupon)
        main.next(CouponActivity::class)
    }

    @Test
    fun storeScreenMineShowsTheName() {
        user("4")
        answerShop()
        val main = open(MainStoreActivity::class)
        main.tap(R.id.tab_mine)
        main.see("Ann")
        main.view(R.id.tv_issue)
    }

    @Test
    fun liveTabListsTheLivesAndTheAppliedOnes() {
        user("4")
        answerShop()
        answer("mmtv2-activity/live/liveList", lives)
        answer("mmtv2-activity/live/liveApplyList", lives.replace("直播", "报名"))
        val main = open(MainStoreActivity::class)
        main.tap(R.id.tab_live)
        main.see("直播一")
        // tv_2 switches to the applied list, which is loaded from liveApplyList.
        main.tap(R.id.tv_2)
        main.see("报名二")
    }

    @Test
    fun theHomeLiveBannerOpensTheLiveScreen() {
        home("""{"advertName":"直播","id":5,"jumpResource":"l1","jumpType":"LIVE"}""")
        answer("mmtv2-activity/live/liveList", lives)
        answer("mmtv2-activity/live/liveApplyList", lives)
        val main = open(MainActivity::class)
        // The promotion view shows only once the home answer with a live entry has arrived, so the
        // tap waits for it.
        await { main.activity.findViewById<View>(R.id.iv_promotion).isShown }
        main.tap(R.id.iv_promotion)
        val live = main.next(LiveActivity::class)
        live.see("直播二")
        live.tap(R.id.tv_2)
        sent("mmtv2-activity/live/liveApplyList")
    }

    /** The live screen rebuilt (a rotation): its restored second page still loads the applied lives. */
    @Test
    fun theRebuiltLiveScreenKeepsItsSecondList() {
        answer("mmtv2-activity/live/liveList", lives)
        answer("mmtv2-activity/live/liveApplyList", lives)
        // Opens the live screen and waits for its first applied-lives request before rebuilding
        // it.
        Robolectric.buildActivity(LiveActivity::class.java).setup().also { await { server.requests("mmtv2-activity/live/liveApplyList").isNotEmpty() } }.recreate()
        await { server.requests("mmtv2-activity/live/liveApplyList").size >= 2 }
        // Exactly two requests: one from the first instance and one from the rebuilt one. A third
        // would mean the rebuilt screen loaded the list twice.
        assertEquals(2, server.requests("mmtv2-activity/live/liveApplyList").size)
    }
}
