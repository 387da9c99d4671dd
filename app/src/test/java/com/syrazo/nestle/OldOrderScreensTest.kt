package com.syrazo.nestle

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.ui.old.OldBankAccountActivity
import com.syrazo.nestle.ui.old.OldBankAccountAppendActivity
import com.syrazo.nestle.ui.old.OldEarningsDetailActivity
import com.syrazo.nestle.ui.old.OldEarningsHistoryActivity
import com.syrazo.nestle.ui.old.OldEarningsToActivity
import com.syrazo.nestle.ui.old.OldGoodsSourceActivity
import com.syrazo.nestle.ui.old.OldLogisticsActivity
import com.syrazo.nestle.ui.old.OldLogisticsDetailActivity
import com.syrazo.nestle.ui.old.OldMoneyManagerActivity
import com.syrazo.nestle.ui.old.OrderAfterSaleDetailActivity
import com.syrazo.nestle.ui.old.OrderAfterSaleForPlatformActivity
import com.syrazo.nestle.ui.old.OrderAfterSaleForStoreActivity
import com.syrazo.nestle.ui.old.OrderAfterSalePhotoActivity
import com.syrazo.nestle.ui.old.OrderDetailForPlatformActivity
import com.syrazo.nestle.ui.old.OrderDetailForStoreActivity
import com.syrazo.nestle.ui.old.OrderListForPlatformActivity
import com.syrazo.nestle.ui.old.OrderListForStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner

/** N23: the older order, after-sale and earnings screens, each from its entry in the 店铺/我的 grids. */
@RunWith(ShopServerRunner::class)
class OldOrderScreensTest {
    private val old = "mmtv2-history/old/sys/"
    private fun goods(n: String, name: String) = """{"expiryDate":"2027-01-0$n","finalPrice":"50.00","goodsCodeSale":"GC$n","goodsNameSale":"$name","specName":"800g","spec":"1","specQty":"$n","thumbImgUrl":""}"""
    private fun order(sn: String, status: String, name: String) = """{"createTime":"2020-01-01 10:00:00","expiryTime":"","tradeMode":"1","goodsList":[${goods("1", "老奶粉甲")},${goods("2", "老奶粉乙")}],
        "payAmount":"149.00","promotionUsername":"小王","orderSn":"$sn","orderStatus":"$status","earning":"5.00","promotionUserTypeName":"店员","orderStatusDisplayName":"$name"}"""
    private fun page(vararg rows: String) = """{"pages":1,"total":${rows.size},"pageList":[${rows.joinToString(",")}]}"""
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = OrderSteps.next(from)
        assertEquals(type.name, intent?.component?.className)
        return OrderSteps.open(type, intent!!)
    }

    @Before
    fun data() {
        OrderSteps.reset()
        OrderSteps.answer(old + "order/detail", """{"consignee":"张三","consigneeMobile":"13800001111","createTime":"2020-01-01 10:00:00","fullAddress":"上海市黄浦区中山路1号101室",
            "goodsAmount":"149.00","goodsList":[${goods("1", "老奶粉甲")},${goods("2", "老奶粉乙")}],"orderSn":"OS1","orderStatus":"un_received","orderStatusDisplayName":"待收货",
            "payAmount":"146.00","payTime":"2020-01-01 10:01:00","shippedTime":"2020-01-02 10:00:00","shippingFee":"0.00","totalTax":"0.00","totalDiscount":"3.00","transactionNo":"T1","earning":"5.00","tradeMode":"1"}""")
        OrderSteps.answer(old + "order-log/list", """[{"description":"已签收","displayName":"已签收","logTime":"2020-01-03 10:00:00","logisticsSummaryList":[{"providerCode":"SF","providerName":"顺丰","trackNo":"SF1"},{"providerCode":"YT","providerName":"圆通","trackNo":"YT2"}]}]""")
        OrderSteps.answer(old + "logistics/track-by-number", """[{"content":"已签收","time":"2020-01-03 10:00"},{"content":"运输中","time":"2020-01-02 12:00"}]""")
    }

    @Test
    fun ordersOfTheStoreAndThePlatformWithLogisticsAndGoodsSource() {
        OrderSteps.answer(old + "order/micro-store-page", page(order("OS1", "un_received", "待收货"), order("OS2", "complete", "已完成")))
        OrderSteps.answer(old + "order/owner-page", page(order("OP1", "un_received", "待收货"), order("OP2", "complete", "已完成")))
        OrderSteps.answer(old + "order/traceability", """[{"clearanceNo":"CL1","customsCode":"CC1","declarationImages":[],"goodsName":"老奶粉甲"},{"clearanceNo":"CL2","customsCode":"CC2","declarationImages":[],"goodsName":"老奶粉乙"}]""")
        val store = OrderSteps.open(OrderListForStoreActivity::class.java)
        OrderSteps.tap(store, "老奶粉甲")
        val detail = follow(store, OrderDetailForStoreActivity::class.java)
        assertTrue(OrderSteps.shown(detail).containsAll(listOf("OS1", "张三  138****1111", "上海市黄浦区中山路******")))
        OrderSteps.tap(detail, "溯源")
        val source = follow(detail, OldGoodsSourceActivity::class.java)
        assertTrue(OrderSteps.shown(source).containsAll(listOf("CL1", "CL2")))
        OrderSteps.tap(detail.findViewById(R.id.tv_logisticsDesc))
        val logistics = follow(detail, OldLogisticsActivity::class.java)
        OrderSteps.tap(logistics, "圆通")
        val track = follow(logistics, OldLogisticsDetailActivity::class.java)
        assertTrue(OrderSteps.shown(track).containsAll(listOf("圆通", "YT2", "运输中")))
        assertEquals("YT2", OrderSteps.sent(old + "logistics/track-by-number").getString("trackNo"))

        val platform = OrderSteps.open(OrderListForPlatformActivity::class.java)
        OrderSteps.tap(platform, "老奶粉甲")
        val platformDetail = follow(platform, OrderDetailForPlatformActivity::class.java)
        OrderSteps.tap(platformDetail, "查看物流")
        follow(platformDetail, OldLogisticsActivity::class.java)
        assertEquals("OP1", OrderSteps.sent(old + "order-log/list").getString("orderSn"))
    }

    @Test
    fun afterSalesOfTheStoreAndThePlatformWithProofs() {
        val detail = """{"retNextDetailVOList":[{"goodsNameSale":"老奶粉甲","refundReason":"破损","refundRemark":"盒子压坏","specName":"800g","wrongNum":"1","expiryDate":"2027-01-01"}]"""
        val row = { bill: String, code: String, name: String -> """{"afterSaleStatusCode":"$code","afterSaleStatusName":"$name","billNo":"$bill","orderSubNo":"OS1","applyOrigin":"1",${detail.drop(1).dropLast(1)}]}""" }
        OrderSteps.answer(old + "orderAfterSale/list/smallShop", page(row("BS1", "1", "待审核"), row("BS2", "7", "已关闭")))
        OrderSteps.answer(old + "orderAfterSale/list", page(row("BP1", "1", "待审核"), row("BP2", "7", "已关闭")))
        val info = """{"afterSaleStatusCode":"1","afterSaleStatusName":"待审核","billNo":"BS1","orderSubNo":"OS1","formatCreateTime":"2020-01-05 10:00","retNextWorkContactsName":"仓管","retNextWorkTel":"4000",
            "attachmentList":[{"attachmentName":"凭证","attachmentType":"1","path":"http://127.0.0.1:1/a.png"},{"attachmentName":"凭证","attachmentType":"1","path":"http://127.0.0.1:1/b.png"}],${detail.drop(1)}}"""
        OrderSteps.answer(old + "orderAfterSale/detail/smallShop", info)
        OrderSteps.answer(old + "orderAfterSale/detail", info)
        val store = OrderSteps.open(OrderAfterSaleForStoreActivity::class.java)
        assertEquals(2, OrderSteps.rows(store.findViewById<RecyclerView>(R.id.recyclerView)))
        OrderSteps.tap(store, "查看详情")
        val storeDetail = follow(store, OrderAfterSaleDetailActivity::class.java)
        assertEquals("BS1", OrderSteps.sent(old + "orderAfterSale/detail/smallShop").getString("billNo"))
        assertTrue(OrderSteps.shown(storeDetail).containsAll(listOf("请等待商家处理。", "破损", "仓管")))
        OrderSteps.tap(storeDetail, "查看凭证")
        val photos = follow(storeDetail, OrderAfterSalePhotoActivity::class.java)
        assertEquals(2, OrderSteps.rows(photos.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById(R.id.recyclerView)))

        val platform = OrderSteps.open(OrderAfterSaleForPlatformActivity::class.java)
        OrderSteps.tap(platform, "查看详情")
        follow(platform, OrderAfterSaleDetailActivity::class.java)
        assertEquals("BP1", OrderSteps.sent(old + "orderAfterSale/detail").getString("billNo"))
    }

    @Test
    fun earningsWithTheirRecordsAndTheBankAccount() {
        OrderSteps.answer(old + "account/overview", """{"balanceUsable":"120.50","bankCardNumber":"6222000011112222","bankName":"工商银行","earningRecorded":"300.00","earningUnrecorded":"20.00"}""")
        OrderSteps.answer(old + "account/flow_list", """{"types":[],"pages":1,"total":2,"pageList":[{"amount":"5.00","bizName":"订单收益","comment":"OS1","createTime":"2020-01-03"},{"amount":"-100.00","bizName":"提现","comment":"W1","createTime":"2020-01-04"}]}""")
        OrderSteps.answer(old + "account/withdraw_list", page("""{"amount":"100.00","createTime":"2020-01-04","statusDesc":"已到账","status":"2","withdrawNo":"W1"}""", """{"amount":"50.00","createTime":"2020-01-05","statusDesc":"失败","status":"3","withdrawNo":"W2"}"""))
        OrderSteps.answer(old + "account/unrecorded_earning_list", page("""{"fee":"5.00","orderSn":"OS1","orderStatusDesc":"待收货","createTime":"2020-01-01","sourceTypeDesc":"自购"}""", """{"fee":"3.00","orderSn":"OS3","orderStatusDesc":"待发货","createTime":"2020-01-06","sourceTypeDesc":"分享"}"""))
        OrderSteps.answer(old + "bank/info", """{"accountName":"王五","bankCardNumber":"6222000011112222","bankName":"工商银行","id":"b1"}""")
        val money = OrderSteps.open(OldMoneyManagerActivity::class.java)
        assertTrue(OrderSteps.shown(money).containsAll(listOf("¥120.50", "20.00", "300.00", "6222 **** **** 2222")))
        OrderSteps.tap(money, "收入明细")
        assertTrue(OrderSteps.shown(follow(money, OldEarningsDetailActivity::class.java)).containsAll(listOf("+5.00", "-100.00")))
        OrderSteps.tap(money, "申请提现记录")
        assertTrue(OrderSteps.shown(follow(money, OldEarningsHistoryActivity::class.java)).containsAll(listOf("W1", "W2")))
        OrderSteps.tap(money, "待入账收益")
        assertTrue(OrderSteps.shown(follow(money, OldEarningsToActivity::class.java)).containsAll(listOf("OS1", "OS3")))
        OrderSteps.tap(money.findViewById(R.id.tv_account))
        val accounts = follow(money, OldBankAccountActivity::class.java)
        assertTrue(OrderSteps.shown(accounts).contains("王*  6222 **** **** 2222"))
        OrderSteps.tap(accounts, "添加账户")
        val append = follow(accounts, OldBankAccountAppendActivity::class.java)
        OrderSteps.tap(append.findViewById(R.id.tv_confirm))
        assertEquals("请输入银行卡号", OrderSteps.toast())
    }
}
