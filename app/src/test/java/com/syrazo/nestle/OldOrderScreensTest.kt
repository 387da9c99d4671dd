/*
 * Sets replies for the older order, after-sale and earnings APIs under mmtv2-history/old/sys/. It
 * walks each list screen to its detail and follow-on screens, checking the shown texts, the masked
 * phone, address and card numbers, and the fields the server recorded. The JSON bodies are built
 * from the helpers goods, order and page, so each list reply holds only the rows passed in and
 * every order carries the same two goods. data() sets the order detail, order log and logistics
 * track replies that several tests share. Each test then adds the list replies it needs before
 * opening a screen. Two tests recreate a screen and check that a search keyword or a chosen status
 * tab still reaches the next request.
 */
package com.syrazo.nestle

import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import shopserver.ShopServerRunner

/** The older order, after-sale and earnings screens, each from its entry in the 店铺/我的 grids. */
@RunWith(ShopServerRunner::class)
class OldOrderScreensTest {
    /**
     * Every path in this file starts with this prefix.
     */
    private val old = "mmtv2-history/old/sys/"
    /**
     * n fills the expiry day, the goods code and the quantity. It must be one digit for 2027-01-0n
     * to stay a valid date.
     */
    private fun goods(n: String, name: String) = """{"expiryDate":"2027-01-0$n","finalPrice":"50.00","goodsCodeSale":"GC$n","goodsNameSale":"$name","specName":"800g","spec":"1","specQty":"$n","thumbImgUrl":""}"""
    /**
     * Every order holds the goods 老奶粉甲 and 老奶粉乙, with payAmount 149.00 and earning 5.00.
     */
    private fun order(sn: String, status: String, name: String) = """{"createTime":"2020-01-01 10:00:00","expiryTime":"","tradeMode":"1","goodsList":[${goods("1", "老奶粉甲")},${goods("2", "老奶粉乙")}],
        "payAmount":"149.00","promotionUsername":"小王","orderSn":"$sn","orderStatus":"$status","earning":"5.00","promotionUserTypeName":"店员","orderStatusDisplayName":"$name"}"""
    /**
     * pages is always 1, so no list asks for a second page. total equals the number of rows given.
     */
    private fun page(vararg rows: String) = """{"pages":1,"total":${rows.size},"pageList":[${rows.joinToString(",")}]}"""
    @Before
    fun data() {
        reset()
        // The store and platform detail screens both read this one reply.
        answer(old + "order/detail", """{"consignee":"张三","consigneeMobile":"13800001111","createTime":"2020-01-01 10:00:00","fullAddress":"上海市黄浦区中山路1号101室",
            "goodsAmount":"149.00","goodsList":[${goods("1", "老奶粉甲")},${goods("2", "老奶粉乙")}],"orderSn":"OS1","orderStatus":"un_received","orderStatusDisplayName":"待收货",
            "payAmount":"146.00","payTime":"2020-01-01 10:01:00","shippedTime":"2020-01-02 10:00:00","shippingFee":"0.00","totalTax":"0.00","totalDiscount":"3.00","transactionNo":"T1","earning":"5.00","tradeMode":"1"}""")
        // One log entry names two carriers. Tapping the second, 圆通, must request its trackNo YT2.
        answer(old + "order-log/list", """[{"description":"已签收","displayName":"已签收","logTime":"2020-01-03 10:00:00","logisticsSummaryList":[{"providerCode":"SF","providerName":"顺丰","trackNo":"SF1"},{"providerCode":"YT","providerName":"圆通","trackNo":"YT2"}]}]""")
        answer(old + "logistics/track-by-number", """[{"content":"已签收","time":"2020-01-03 10:00"},{"content":"运输中","time":"2020-01-02 12:00"}]""")
    }

    @Test
    fun ordersOfTheStoreAndThePlatformWithLogisticsAndGoodsSource() {
        answer(old + "order/micro-store-page", page(order("OS1", "un_received", "待收货"), order("OS2", "complete", "已完成")))
        answer(old + "order/owner-page", page(order("OP1", "un_received", "待收货"), order("OP2", "complete", "已完成")))
        answer(old + "order/traceability", """[{"clearanceNo":"CL1","customsCode":"CC1","declarationImages":[],"goodsName":"老奶粉甲"},{"clearanceNo":"CL2","customsCode":"CC2","declarationImages":[],"goodsName":"老奶粉乙"}]""")
        val store = open(OrderListForStoreActivity::class.java)
        tap(store, "老奶粉甲")
        val detail = next(store, OrderDetailForStoreActivity::class.java)
        // The phone 13800001111 shows with its middle four digits as ****. The address keeps
        // 上海市黄浦区中山路 and the rest becomes ******.
        assertTrue(shownTexts(detail).containsAll(listOf("OS1", "张三  138****1111", "上海市黄浦区中山路******")))
        tap(detail, "溯源")
        val source = next(detail, OldGoodsSourceActivity::class.java)
        assertTrue(shownTexts(source).containsAll(listOf("CL1", "CL2")))
        // The logistics entry on the store detail is tapped by its view id.
        tap(detail.findViewById(R.id.tv_logisticsDesc))
        val logistics = next(detail, OldLogisticsActivity::class.java)
        tap(logistics, "圆通")
        val track = next(logistics, OldLogisticsDetailActivity::class.java)
        assertTrue(shownTexts(track).containsAll(listOf("圆通", "YT2", "运输中")))
        // The track request body must carry the trackNo of the carrier that was tapped.
        assertEquals("YT2", sent(old + "logistics/track-by-number").getString("trackNo"))

        val platform = open(OrderListForPlatformActivity::class.java)
        tap(platform, "老奶粉甲")
        val platformDetail = next(platform, OrderDetailForPlatformActivity::class.java)
        tap(platformDetail, "查看物流")
        next(platformDetail, OldLogisticsActivity::class.java)
        // The platform detail asks for the log of OP1, the first platform order.
        assertEquals("OP1", sent(old + "order-log/list").getString("orderSn"))
    }

    @Test
    fun platformOrdersAreSearchedAfterTheScreenIsRebuilt() {
        answer(old + "order/owner-page", page(order("OP1", "un_received", "待收货"), order("OP2", "complete", "已完成")))
        // Setup, idle, then recreate. The rebuilt activity's search box is what gets used below.
        val platform = Robolectric.buildActivity(OrderListForPlatformActivity::class.java).setup().also { idle() }.recreate().get()
        idle()
        platform.type(R.id.edit_search, "OP2")
        platform.findViewById<EditText>(R.id.edit_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait is for an owner-page body carrying keywords OP2, sent from the search action on
        // the rebuilt screen.
        settle { sent(old + "order/owner-page").optString("keywords") == "OP2" }
    }

    @Test
    fun storeOrderTabsKeepTheirStatusAfterTheScreenIsRebuilt() {
        answer(old + "order/micro-store-page", page())
        val store = Robolectric.buildActivity(OrderListForStoreActivity::class.java).setup().also { idle() }
        tap(store.get(), "待发货")
        // Choosing the 待发货 tab sends orderStatus un_shipped.
        settle { sent(old + "order/micro-store-page").optString("orderStatus") == "un_shipped" }
        // before is the number of requests so far, which is also the index of the first request
        // the recreated screen makes.
        val before = count(old + "order/micro-store-page")
        store.recreate()
        settle { count(old + "order/micro-store-page") > before }
        // The first request after recreate must still ask for un_shipped.
        assertEquals("un_shipped", sent(old + "order/micro-store-page", before).optString("orderStatus"))
    }

    @Test
    fun afterSalesOfTheStoreAndThePlatformWithProofs() {
        // detail opens a brace it never closes. row strips that brace and its last bracket and
        // adds ]} back, while info strips only the brace and adds }, so both end as one object.
        val detail = """{"retNextDetailVOList":[{"goodsNameSale":"老奶粉甲","refundReason":"破损","refundRemark":"盒子压坏","specName":"800g","wrongNum":"1","expiryDate":"2027-01-01"}]"""
        val row = { bill: String, code: String, name: String -> """{"afterSaleStatusCode":"$code","afterSaleStatusName":"$name","billNo":"$bill","orderSubNo":"OS1","applyOrigin":"1",${detail.drop(1).dropLast(1)}]}""" }
        // The store screen reads the smallShop paths and the platform screen reads the plain ones.
        // Each list gets one row with status code 1 and one with code 7.
        answer(old + "orderAfterSale/list/smallShop", page(row("BS1", "1", "待审核"), row("BS2", "7", "已关闭")))
        answer(old + "orderAfterSale/list", page(row("BP1", "1", "待审核"), row("BP2", "7", "已关闭")))
        val info = """{"afterSaleStatusCode":"1","afterSaleStatusName":"待审核","billNo":"BS1","orderSubNo":"OS1","formatCreateTime":"2020-01-05 10:00","retNextWorkContactsName":"仓管","retNextWorkTel":"4000",
            "attachmentList":[{"attachmentName":"凭证","attachmentType":"1","path":"http://127.0.0.1:1/a.png"},{"attachmentName":"凭证","attachmentType":"1","path":"http://127.0.0.1:1/b.png"}],${detail.drop(1)}}"""
        answer(old + "orderAfterSale/detail/smallShop", info)
        answer(old + "orderAfterSale/detail", info)
        val store = open(OrderAfterSaleForStoreActivity::class.java)
        // The two rows must both be drawn on the store after-sale list.
        assertEquals(2, rows(store.findViewById<RecyclerView>(R.id.recyclerView)))
        tap(store, "查看详情")
        val storeDetail = next(store, OrderAfterSaleDetailActivity::class.java)
        assertEquals("BS1", sent(old + "orderAfterSale/detail/smallShop").getString("billNo"))
        // Status code 1 shows 请等待商家处理。 beside the refund reason and the contact name.
        assertTrue(shownTexts(storeDetail).containsAll(listOf("请等待商家处理。", "破损", "仓管")))
        tap(storeDetail, "查看凭证")
        val photos = next(storeDetail, OrderAfterSalePhotoActivity::class.java)
        // The photo grid sits inside the first row of the outer list. The two attachments give its
        // two rows.
        assertEquals(2, rows(photos.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById(R.id.recyclerView)))

        val platform = open(OrderAfterSaleForPlatformActivity::class.java)
        tap(platform, "查看详情")
        next(platform, OrderAfterSaleDetailActivity::class.java)
        // The platform detail asks the plain detail path for BP1, the first platform row.
        assertEquals("BP1", sent(old + "orderAfterSale/detail").getString("billNo"))
    }

    @Test
    fun earningsWithTheirRecordsAndTheBankAccount() {
        answer(old + "account/overview", """{"balanceUsable":"120.50","bankCardNumber":"6222000011112222","bankName":"工商银行","earningRecorded":"300.00","earningUnrecorded":"20.00"}""")
        answer(old + "account/flow_list", """{"types":[],"pages":1,"total":2,"pageList":[{"amount":"5.00","bizName":"订单收益","comment":"OS1","createTime":"2020-01-03"},{"amount":"-100.00","bizName":"提现","comment":"W1","createTime":"2020-01-04"}]}""")
        answer(old + "account/withdraw_list", page("""{"amount":"100.00","createTime":"2020-01-04","statusDesc":"已到账","status":"2","withdrawNo":"W1"}""", """{"amount":"50.00","createTime":"2020-01-05","statusDesc":"失败","status":"3","withdrawNo":"W2"}"""))
        answer(old + "account/unrecorded_earning_list", page("""{"fee":"5.00","orderSn":"OS1","orderStatusDesc":"待收货","createTime":"2020-01-01","sourceTypeDesc":"自购"}""", """{"fee":"3.00","orderSn":"OS3","orderStatusDesc":"待发货","createTime":"2020-01-06","sourceTypeDesc":"分享"}"""))
        answer(old + "bank/info", """{"accountName":"王五","bankCardNumber":"6222000011112222","bankName":"工商银行","id":"b1"}""")
        val money = open(OldMoneyManagerActivity::class.java)
        // balanceUsable 120.50 shows as ¥120.50. The card 6222000011112222 keeps its first and
        // last four digits: 6222 **** **** 2222.
        assertTrue(shownTexts(money).containsAll(listOf("¥120.50", "20.00", "300.00", "6222 **** **** 2222")))
        tap(money, "收入明细")
        // The positive amount gains a plus sign, while -100.00 keeps its own sign.
        assertTrue(shownTexts(next(money, OldEarningsDetailActivity::class.java)).containsAll(listOf("+5.00", "-100.00")))
        tap(money, "申请提现记录")
        assertTrue(shownTexts(next(money, OldEarningsHistoryActivity::class.java)).containsAll(listOf("W1", "W2")))
        tap(money, "待入账收益")
        assertTrue(shownTexts(next(money, OldEarningsToActivity::class.java)).containsAll(listOf("OS1", "OS3")))
        tap(money.findViewById(R.id.tv_account))
        val accounts = next(money, OldBankAccountActivity::class.java)
        // accountName 王五 is cut to its first character plus *, then the masked card follows.
        assertTrue(shownTexts(accounts).contains("王*  6222 **** **** 2222"))
        // An account exists, so the add button stays hidden and the account is edited instead
        assertFalse(shownTexts(accounts).contains("添加账户"))
        tap(accounts, "编辑")
        val append = next(accounts, OldBankAccountAppendActivity::class.java)
        // Confirming without typing anything stops with a toast asking for 联行号.
        tap(append.findViewById(R.id.tv_confirm))
        assertEquals("请输入联行号", toast())
    }
}
