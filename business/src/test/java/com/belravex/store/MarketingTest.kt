package com.belravex.store

import com.belravex.store.ui.active.CouponActivity
import com.belravex.store.ui.active.CouponAppendActivity
import com.belravex.store.ui.active.CouponConvertListActivity
import com.belravex.store.ui.active.CouponDetailActivity
import com.belravex.store.ui.active.CouponManagerActivity
import com.belravex.store.ui.active.DiscountAppendActivity
import com.belravex.store.ui.active.DiscountDetailActivity
import com.belravex.store.ui.active.DiscountManagerActivity
import com.belravex.store.ui.active.GoodsSelectActivity
import com.belravex.store.ui.active.LiveDetailActivity
import com.belravex.store.ui.active.MarketingManagerActivity
import android.app.Activity
import android.content.Intent
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.main.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner
import kotlin.reflect.KClass

/** Waits until the view [id] of this screen shows with a size (it shows once the screen's answer came). */
private fun Screen<*>.awaitShown(id: Int) = await { activity.findViewById<android.view.View>(id)?.let { it.isShown && it.height > 0 } == true }

/** [type] opened until [loaded], then rebuilt as after a rotation. */
private fun <A : Activity> rebuilt(type: KClass<A>, intent: Intent = Intent(), loaded: () -> Boolean): Screen<A> =
    Screen(Robolectric.buildActivity(type.java, intent.setClass(RuntimeEnvironment.getApplication(), type.java)).setup().also { await(loaded) }.recreate().get(), intent)

/** The [key] sent in each request to [path] from the [from]th on. */
private fun sentValues(path: String, key: String, from: Int) = server.requests(path).drop(from).map { JSONObject(it.body).optString(key) }

/** Tap the title bar's right button and hand back RESULT_OK from the screen it opened. */
private fun Screen<*>.appendReturnsOk() {
    tap(R.id.tv_titleBar_right)
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
    idle()
}

/** RESULT_OK from the screen the title bar opens reloads only the first tab, which asks by [status]. */
private fun Screen<*>.appendReloadsTheFirstTab(path: String, key: String, status: String) {
    val count = server.requests(path).size
    appendReturnsOk()
    await { server.requests(path).size > count }
    assertEquals(listOf(status), sentValues(path, key, count))
}

/** Coupons and discounts of the store. */
@RunWith(ShopServerRunner::class)
class MarketingTest {

    @Before
    fun signedIn() = user("4")

    /** A new discount: a blank name is refused, the goods scope is picked on the goods page and sent with the rule. */
    @Test
    fun newDiscountSendsTheScopePickedOnTheGoodsPage() {
        answer("mmtv2-activity/activity/vStore/discount/save", "null")
        val add = open(DiscountAppendActivity::class)
        add.tap(R.id.tv_next)
        add.tap(R.id.tv_submit)
        assertEquals("请输入活动名称", toast())
        add.tap("基本信息")
        add.type(R.id.edit_name, "冬季折扣")
        add.type(R.id.edit_full, "100")
        add.type(R.id.edit_discount, "9")
        add.tap(R.id.tv_startDate)
        add.tap("确定")
        add.tap(R.id.tv_endDate)
        add.tap("确定")
        add.tap(R.id.tv_next)
        add.tap(R.id.tv_submit)
        assertEquals("请选择适用商品", toast())
        add.tap("全部")
        add.tap(R.id.tv_submit)
        val body = sent("mmtv2-activity/activity/vStore/discount/save")
        assertEquals("ALL_MINA_GOODS 冬季折扣", body.getString("suitableType") + " " + body.getString("activityName"))
        assertEquals("""{"reduce":"9","threshold":"100"}""", body.getJSONObject("activityRuleDTO").toString())
        awaitToast("ok-save")
    }

    /** The coupon list shows both coupons; only the exchange coupon offers 兑换, which lists its codes. */
    @Test
    fun theExchangeCouponListsItsCodes() {
        fun coupon(name: String, id: String, provide: String) = """{"bonusName":"$name","bonusNumber":"100","bonusValue":"10","id":"$id","provideType":"$provide","isEnabled":true,
            "receiveLimit":"1","type":"REDUCE","status":"PASSED","thresholdValue":"100","thresholdType":"AMOUNT","unUseNumber":"10","useEndTime":"2027-01-31","useStartTime":"2026-12-01","usedNumber":"3"}"""
        answer("mmtv2-activity/activity/vStore/coupon/page", """{"pageList":[${coupon("满减券", "cp1", "ONLINE")},${coupon("兑换券", "cp2", "EXCHANGE")}],"pages":1,"total":2}""")
        answer("mmtv2-activity/activity/new/coupon/convertList", """{"pageList":[{"code":"CODE-A1","id":1,"status":"UN_CHANGE"},{"code":"CODE-B2","id":2,"status":"USED"}],"pages":1,"total":2}""")
        val manager = open(CouponManagerActivity::class)
        manager.tap("兑换")
        assertTrue(manager.texts().containsAll(listOf("满减券", "兑换券")))
        val codes = manager.next(CouponConvertListActivity::class)
        assertEquals("cp2", sent("mmtv2-activity/activity/new/coupon/convertList").getString("bonusId"))
        await { codes.texts().contains("CODE-B2") }
        assertTrue(codes.texts().containsAll(listOf("CODE-A1", "未领取")))
    }

    private fun coupon(name: String, value: String, id: String, provide: String, type: String, threshold: String) = """{"bonusName":"$name","bonusNumber":"100","bonusValue":"$value",
        "id":"$id","provideType":"$provide","isEnabled":true,"receiveLimit":"1","type":"$type","status":"PASSED","thresholdValue":"$threshold","thresholdType":"AMOUNT",
        "unUseNumber":"10","useEndTime":"2027-01-31","useStartTime":"2026-12-01","usedNumber":"3"}"""

    private fun storeGoods(code: String, name: String) = """{"goodsCodeSale":"$code","goodsNameSale":"$name","goodsSalePictureUrl":"","id":"s$code","profit":"5.00","saleNumber":"1",
        "salePrice":"99.00","taxes":"0.00","isOnShelf":true,"isRecommend":false,"isChangePrice":false,"platformPrice":"1","tradeType":"1","controlIsSale":"1"}"""

    /** The marketing manager opens the coupons and the discounts. */
    @Test
    fun marketingManagerOpensCouponsAndDiscounts() {
        val manager = open(MarketingManagerActivity::class)
        manager.tap(R.id.tv_coupon)
        manager.next(CouponManagerActivity::class)
        manager.tap(R.id.tv_discount)
        manager.next(DiscountManagerActivity::class)
    }

    /** Coupons are asked for by status; a row shows its threshold and discount; 停止 asks first, then stops that coupon. */
    @Test
    fun couponsListByStatusAndStopSendsTheCoupon() {
        answer("mmtv2-activity/activity/vStore/coupon/page", "{\"pageList\":[${coupon("满减券", "10", "cp1", "ONLINE", "REDUCE", "100")},${coupon("折扣券", "8.5", "cp2", "EXCHANGE", "DISCOUNT", "0")}],\"pages\":1,\"total\":2}")
        answer("mmtv2-activity/activity/vStore/coupon/stop", "null")
        val manager = open(CouponManagerActivity::class)
        assertEquals("PASSED", sent("mmtv2-activity/activity/vStore/coupon/page").getString("searchStatus"))
        manager.see("满100元可用")
        manager.see("8.5折")
        manager.tap(R.id.tv_stop)
        manager.see("确定停用该优惠券么?")
        manager.tap("OK")
        assertEquals("cp1", sent("mmtv2-activity/activity/vStore/coupon/stop").getString("bonusId"))
        manager.tap("已过期")
        await { server.requests("mmtv2-activity/activity/vStore/coupon/page").size >= 3 }
        assertEquals(listOf("PASSED", "STOP", "EXPIRED"), server.requests("mmtv2-activity/activity/vStore/coupon/page").map { JSONObject(it.body).getString("searchStatus") })
    }

    /** A new coupon: an empty name is refused; the goods chosen on the goods page are sent with the coupon. */
    @Test
    fun newCouponRefusesAnEmptyNameAndSendsTheChosenGoods() {
        answer("mmtv2-goods/vStore/goodsListForVStore", "{\"pageList\":[${storeGoods("G1", "奶粉一号")},${storeGoods("G2", "尿布二号")}],\"pages\":1,\"total\":2}")
        answer("mmtv2-activity/activity/vStore/coupon/save", "null")
        val add = open(CouponAppendActivity::class)
        add.tap(R.id.tv_next)
        add.tap(R.id.tv_submit)
        assertEquals("优惠券名称不能为空", toast())
        add.tap("基本信息")
        add.type(R.id.edit_name, "新人券")
        add.tap("线上发放")
        add.type(R.id.edit_count, "50")
        add.type(R.id.edit_price, "5")
        add.type(R.id.edit_full, "30")
        add.tap(R.id.tv_startDate)
        add.tap("确定")
        add.tap(R.id.tv_endDate)
        add.tap("确定")
        add.tap(R.id.tv_next)
        add.tap("goods")
        add.tap(R.id.tv_append)
        val select = add.next(GoodsSelectActivity::class)
        select.see("奶粉一号")
        select.tap(R.id.tv_select)
        select.tap(R.id.tv_confirm)
        select.backTo(add)
        add.see("奶粉一号")
        add.tap(R.id.tv_submit)
        val body = sent("mmtv2-activity/activity/vStore/coupon/save")
        assertEquals("新人券 50 5 30 ONLINE GOODS", listOf("bonusName", "bonusNumber", "bonusValue", "thresholdValue", "provideType", "suitScopeType").joinToString(" ") { body.getString(it) })
        assertEquals("""["G1","G2"]""", body.getJSONArray("suitResourceList").toString())
        awaitToast("ok-save")
    }

    /** A coupon's detail loads the coupon and the goods it is good for. */
    @Test
    fun couponDetailShowsTheCouponAndItsGoods() {
        answer("mmtv2-activity/activity/vStore/coupon/detail", """{"bonusName":"满减券","bonusNumber":"100","bonusValue":"10","id":"cp1","isEnabled":true,"provideType":"ONLINE",
            "receiveLimit":"1","remark":"备注一","status":"PASSED","suitScopeType":"GOODS","thresholdValue":"100","useEndTime":"2027-01-31","useStartTime":"2026-12-01"}""")
        answer("mmtv2-activity/activity/vStore/coupon/goods", "{\"pageList\":[${storeGoods("G1", "奶粉一号")}],\"pages\":1,\"total\":1}")
        answer("mmtv2-activity/activity/vStore/coupon/page", "{\"pageList\":[${coupon("满减券", "10", "cp1", "ONLINE", "REDUCE", "100")}],\"pages\":1,\"total\":1}")
        val manager = open(CouponManagerActivity::class)
        manager.awaitShown(R.id.tv_detail)
        manager.tap(R.id.tv_detail)
        val detail = manager.next(CouponDetailActivity::class)
        assertEquals("cp1", sent("mmtv2-activity/activity/vStore/coupon/detail").getString("bonusId"))
        assertEquals("cp1", sent("mmtv2-activity/activity/vStore/coupon/goods").getString("bonusId"))
        detail.see("满减券")
    }

    /** Discounts: a row shows its rule; 停用 asks, then stops it; 确定 opens its detail, which loads it and its goods. */
    @Test
    fun discountsStopAndOpenTheirDetail() {
        fun discount(name: String, rule: String, id: String) = """{"activityName":"$name","activityRuleDesc":"$rule","activityRules":"","endTime":"2027-01-31","id":"$id",
            "isEnabled":true,"startTime":"2026-12-01","status":"PASSED"}"""
        answer("mmtv2-activity/activity/vStore/discount/page", """{"pageList":[${discount("年终折扣", "满100打9折", "di1")},${discount("新品折扣", "满2件打8折", "di2")}],"pages":1,"total":2}""")
        answer("mmtv2-activity/activity/vStore/discount/stop", "null")
        answer("mmtv2-activity/activity/vStore/discount/detail", """{"activityName":"年终折扣","activityRuleDesc":"满100打9折","activityRules":"","endTime":"2027-01-31","id":"di1",
            "isEnabled":true,"startTime":"2026-12-01","status":"PASSED","suitSourceList":[],"suitableType":"GOODS"}""")
        answer("mmtv2-activity/activity/vStore/discount/goods", "{\"pageList\":[${storeGoods("G1", "奶粉一号")}],\"pages\":1,\"total\":1}")
        val manager = open(DiscountManagerActivity::class)
        assertEquals("PASSED", sent("mmtv2-activity/activity/vStore/discount/page").getString("searchStatus"))
        manager.see("满2件打8折")
        manager.tap(R.id.tv_confirm)
        val detail = manager.next(DiscountDetailActivity::class)
        assertEquals("di1", sent("mmtv2-activity/activity/vStore/discount/goods").getString("discountActivityId"))
        detail.see("满100打9折")
        manager.tap(R.id.tv_status)
        manager.see("确定停用么")
        manager.tap("OK")
        assertEquals("di1", sent("mmtv2-activity/activity/vStore/discount/stop").getString("id"))
        await { !manager.texts().contains("年终折扣") }
    }

    /** Rebuilt (a rotation), the store's coupon tabs still ask by their status, and a converted code reloads the unused tab. */
    @Test
    fun rebuiltCouponTabsKeepTheirStatus() {
        val path = "mmtv2-activity/activity/new/coupon/shopCouponPage"
        answer(path, """{"pageList":[],"pages":1,"total":0}""")
        val coupons = rebuilt(CouponActivity::class) { server.requests(path).size >= 2 }
        await { server.requests(path).size >= 4 }
        assertEquals(listOf("UN_USE", "USED"), sentValues(path, "status", 2).distinct().sorted())
        coupons.appendReloadsTheFirstTab(path, "status", "UN_USE")
    }

    /** Rebuilt (a rotation), the codes of a coupon are still asked for by its id and each tab's status. */
    @Test
    fun rebuiltCodeTabsKeepTheCouponAndTheirStatus() {
        val path = "mmtv2-activity/activity/new/coupon/convertList"
        answer(path, """{"pageList":[{"code":"CODE-A1","id":1,"status":"UN_USE"}],"pages":1,"total":1}""")
        val codes = rebuilt(CouponConvertListActivity::class, Intent().putExtra("EXTRA-ID", "cp2")) { server.requests(path).size >= 1 }
        codes.tap("未使用")
        await { sentValues(path, "status", 1).contains("UN_USE") }
        assertEquals(listOf("cp2"), sentValues(path, "bonusId", 1).distinct())
    }

    /** Rebuilt (a rotation), the coupon tabs still ask by their status, and a new coupon reloads the 启用中 tab. */
    @Test
    fun rebuiltCouponManagerTabsKeepTheirStatus() {
        val path = "mmtv2-activity/activity/vStore/coupon/page"
        answer(path, "{\"pageList\":[${coupon("满减券", "10", "cp1", "ONLINE", "REDUCE", "100")}],\"pages\":1,\"total\":1}")
        val manager = rebuilt(CouponManagerActivity::class) { server.requests(path).size >= 2 }
        manager.view(R.id.tv_stop)
        assertEquals(listOf("PASSED", "STOP"), sentValues(path, "searchStatus", 2).distinct().sorted())
        manager.appendReloadsTheFirstTab(path, "searchStatus", "PASSED")
    }

    /** Rebuilt (a rotation), the discount tabs still ask by their status and rows keep 停用, and a new discount reloads the first tab. */
    @Test
    fun rebuiltDiscountTabsKeepTheirStatus() {
        val path = "mmtv2-activity/activity/vStore/discount/page"
        answer(path, """{"pageList":[{"activityName":"年终折扣","activityRuleDesc":"满100打9折","activityRules":"","endTime":"2027-01-31","id":"di1",
            "isEnabled":true,"startTime":"2026-12-01","status":"PASSED"}],"pages":1,"total":1}""")
        val manager = rebuilt(DiscountManagerActivity::class) { server.requests(path).size >= 2 }
        manager.see("停用")
        assertEquals(listOf("PASSED", "STOP"), sentValues(path, "searchStatus", 2).distinct().sorted())
        manager.appendReloadsTheFirstTab(path, "searchStatus", "PASSED")
    }

    /** A live not applied for: 提交 sends the application and swaps to 取消 and 分享. */
    @Test
    fun liveDetailApplies() {
        answer("mmtv2-activity/live/liveDetail", """{"noticeImg":"","applyStatus":"3","participateWay":"1"}""")
        answer("mmtv2-activity/live/liveApply", "null")
        answerShop()
        open(MainActivity::class)
        await { UserInfoManager.vStore != null }
        val live = open(LiveDetailActivity::class, Intent().putExtra("EXTRA-ID", "R1"))
        assertEquals("R1", sent("mmtv2-activity/live/liveDetail").getString("roomCode"))
        live.awaitShown(R.id.tv_submit)
        live.tap(R.id.tv_submit)
        assertEquals("R1", sent("mmtv2-activity/live/liveApply").getString("roomCode"))
        awaitToast("ok-liveApply")
        live.view(R.id.tv_cancel)
        live.view(R.id.tv_share)
    }
}
