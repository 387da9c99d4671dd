package com.belravex.store

import com.belravex.store.ui.active.CouponConvertListActivity
import com.belravex.store.ui.active.CouponManagerActivity
import com.belravex.store.ui.active.DiscountAppendActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner

/** B5: coupons and discounts of the store. */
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
}
