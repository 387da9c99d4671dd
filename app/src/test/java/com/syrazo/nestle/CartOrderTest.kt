package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.AddressAppendActivity
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.syrazo.nestle.ui.order.OrderOfflineUploadActivity
import com.syrazo.nestle.ui.order.OrderConfirmShareActivity
import com.syrazo.nestle.ui.order.OrderPayActivity
import com.syrazo.nestle.ui.order.OrderPaySuccessActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.ui.order.UserAuthActivity
import com.syrazo.nestle.ui.order.UserAuthAppendActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.io.Serializable
import java.nio.file.Files
import java.time.Duration

/** The order screens' test steps: start a screen as its caller does, tap what a user sees, read what was sent. */
internal object OrderSteps {
    val server: ShopServer get() = ShopServer.shared()

    fun reset() {
        server.use(Files.createTempDirectory("shop").toFile())
        UserInfoManager.user = LoginEntity("t-1", "003", "Ann", "1", null)
    }

    fun answer(path: String, data: String) = server.put(path, """{"code":"200","success":true,"message":"","data":$data}""")

    fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any?>): T {
        val intent = Intent()
        extras.forEach { (k, v) ->
            when (v) {
                is String -> intent.putExtra(k, v); is Int -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v); is Serializable -> intent.putExtra(k, v)
            }
        }
        return open(type, intent)
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /** Runs the main looper while the server's answers arrive, until [done] or the time is up. */
    fun settle(ms: Long = 1500, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun sent(path: String): JSONObject = JSONObject(server.requests(path).last().body)

    fun count(path: String) = server.requests(path).size

    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Taps the shown view reading [text] (or its clickable parent), as a user would. */
    fun tap(activity: Activity, text: String) {
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" shown")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        assertTrue("\"$text\" has no size", view.width > 0 && view.height > 0)
        view.performClick()
        settle(300)
    }

    fun tap(view: View) {
        assertTrue("${view.resources.getResourceEntryName(view.id)} can't be tapped", view.isShown && view.isEnabled && view.width > 0 && view.height > 0)
        view.performClick()
        settle(300)
    }

    fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        return if (view is ViewGroup) own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else own
    }

    fun shown(activity: Activity) = texts(activity.window.decorView)

    fun rows(list: RecyclerView) = list.adapter!!.itemCount
}

/** N9: cart, checkout, pay and the share order; the cart's totals. */
@RunWith(ShopServerRunner::class)
class CartOrderTest {
    private fun item(id: Int, name: String, count: Int, price: String) = """{"attrNames":"规格$id","buyCount":$count,"buyCountLimit":10,"buyCountLower":1,"buyCountStep":1,"errorMsg":"","frontCoverImage":"","goodsBatchId":"gb$id","goodsId":"g$id","goodsName":"$name","id":"c$id","inventoryNum":"99","price":"$price","quantity":1,"termOfValidity":"2027-01-01"}"""

    @Before
    fun data() {
        OrderSteps.reset()
        OrderSteps.answer("mmtv2-goods/d2b/mall/d2bShoppingCart/cartList", """{"supplierList":[
            {"supplierCompanyCode":"S1","supplierCompanyName":"一号仓","supplierWareSeatCode":"仓A","usableList":[${item(1, "奶粉甲", 2, "12.50")},${item(2, "奶粉乙", 1, "30")}]},
            {"supplierCompanyCode":"S2","supplierCompanyName":"二号仓","supplierWareSeatCode":"仓B","usableList":[${item(3, "咖啡丙", 1, "8")},${item(4, "咖啡丁", 3, "abc")}]}],
            "invalidList":[${item(5, "过期戊", 1, "5")}]}""")
        OrderSteps.answer("mmtv2-goods/d2b/mall/preview", """{"address":{"id":"a1","address":"中山路1号","areaNames":"上海 上海市 黄浦区","contact":"张三","phone":"13800000000","isDefault":"0"},
            "canSelectExpress":"0","expressList":[],"discountCoupon":"0","subTotal":"55","transFee":"10","finalTotal":"65","taxes":"0",
            "goodsList":[{"goodsId":"g1","goodsName":"奶粉甲","attrNames":"规格1","buyCount":"2","price":"12.50","priceOriginal":"12.50","quantity":"1","singlePriceWithTax":"12.50","singleTax":"0"},
                         {"goodsId":"g2","goodsName":"奶粉乙","attrNames":"规格2","buyCount":"1","price":"30","priceOriginal":"30","quantity":"1","singlePriceWithTax":"30","singleTax":"0"}]}""")
    }

    private fun total(cart: Activity) = OrderSteps.shown(cart).filter { it.startsWith("结算(") || it.startsWith("已选：") }

    @Test
    fun cartToCreatedOrderPaidOffline() {
        OrderSteps.answer("mmtv2-order/d2b/order/d2bOrder/createOrder", """{"orderCode":"OC100"}""")
        OrderSteps.answer("mmtv2-order/d2b/order/d2bOrder/getPayBeforeInfo", """{"paymentList":[{"id":"1","paymentName":"线下转账","details":[{"id":"d1","accountName":"雀巢公司","accountNumber":"6222","bankName":"工商银行","bankType":"1","bankAccountCode":"6222"}]},{"id":"5","paymentName":"支付宝","details":[]}]}""")
        OrderSteps.answer("mmtv2-order/d2b/order/d2bOrder/paymentInfo", "{}")
        val cart = OrderSteps.open(ShopCarActivity::class.java)
        OrderSteps.tap(cart, "仓A")
        OrderSteps.tap(cart, "结算(3)")
        val confirm = OrderSteps.open(OrderConfirmActivity::class.java, OrderSteps.next(cart)!!)
        val goods = confirm.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, OrderSteps.rows(goods))
        assertTrue("the order's goods are shown", goods.height > 0 && goods.getChildAt(0).height > 0)
        OrderSteps.tap(confirm.findViewById(R.id.tv_submit))
        OrderSteps.settle { OrderSteps.count("mmtv2-order/d2b/order/d2bOrder/createOrder") > 0 }
        val created = OrderSteps.sent("mmtv2-order/d2b/order/d2bOrder/createOrder")
        assertEquals("a1", created.getString("addressId"))
        assertEquals(listOf("c1", "c2"), (0..1).map { created.getJSONArray("goodsList").getJSONObject(it).getString("shoppingCartId") })

        val pay = OrderSteps.open(OrderPayActivity::class.java, OrderSteps.next(confirm)!!)
        OrderSteps.tap(pay, "线下转账")
        OrderSteps.tap(pay.findViewById(R.id.tv_submit))
        OrderSteps.settle { OrderSteps.count("mmtv2-order/d2b/order/d2bOrder/paymentInfo") > 0 }
        assertEquals("1", OrderSteps.sent("mmtv2-order/d2b/order/d2bOrder/paymentInfo").getString("paymentId"))
        OrderSteps.settle(1000)
        assertEquals(OrderPaySuccessActivity::class.java.name, OrderSteps.next(pay)?.component?.className)
    }

    @Test
    fun cartTotalsCountOnlyCheckedUsableGoods() {
        val cart = OrderSteps.open(ShopCarActivity::class.java)
        assertEquals(listOf("结算(0)", "已选：0个"), total(cart))
        assertFalse(cart.findViewById<View>(R.id.tv_submit).isEnabled)
        OrderSteps.tap(cart, "仓A")
        assertTrue(OrderSteps.shown(cart).contains("55.00"))
        // one warehouse at a time; an unreadable price adds nothing, though its pieces are counted; invalid goods never count
        cart.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
        OrderSteps.settle(300)
        OrderSteps.tap(cart, "仓B")
        assertEquals(listOf("结算(4)", "已选：4个"), total(cart))
        assertTrue(OrderSteps.shown(cart).contains("8.00"))
        OrderSteps.tap(cart, "仓B")
        assertEquals(listOf("结算(0)", "已选：0个"), total(cart))
    }

    @Test
    fun shareOrderCarriesTheBuyerPickedOrAdded() {
        OrderSteps.answer("mmtv2-user/user/shopRealName/page", """{"pages":1,"total":2,"pageList":[
            {"id":"u1","realName":"王小明","idCardNumber":"310101199001011234"},{"id":"u2","realName":"李四","idCardNumber":"320102198512125678"}]}""")
        OrderSteps.answer("mmtv2-user/user/shopRealName/edit", "null")
        OrderSteps.answer("mmtv2-order/memberOrder/orderCreate", """{"orderCode":"SO1"}""")
        val share = OrderSteps.open(OrderConfirmShareActivity::class.java, "SFSAFAFS" to """[{"goodsId":"g1","goodsBatchId":"gb1","buyCount":1}]""", "ASDA" to true)
        assertEquals("", OrderSteps.sent("mmtv2-goods/d2b/mall/preview").getString("realName"))
        OrderSteps.tap(share.findViewById(R.id.tv_authEmpty))
        val toAuth = OrderSteps.next(share)!!
        val auth = OrderSteps.open(UserAuthActivity::class.java, toAuth)
        assertEquals(listOf("王*明", "李*"), OrderSteps.shown(auth).filter { it.contains("*") && it.length <= 3 })
        OrderSteps.tap(auth.findViewById(R.id.tv_confirm))
        val append = OrderSteps.open(UserAuthAppendActivity::class.java, OrderSteps.next(auth)!!)
        OrderSteps.tap(append.findViewById(R.id.tv_confirm))
        assertEquals("请输入姓名", OrderSteps.toast())
        append.findViewById<TextView>(R.id.edit_name).text = "赵六"
        append.findViewById<TextView>(R.id.edit_idCardNumber).text = "110101200001011111"
        OrderSteps.tap(append.findViewById(R.id.tv_confirm))
        OrderSteps.settle { append.isFinishing }
        assertEquals("赵六", OrderSteps.sent("mmtv2-user/user/shopRealName/edit").getString("realName"))

        OrderSteps.tap(auth, "王*明")
        assertTrue(auth.isFinishing)
        shadowOf(share).receiveResult(toAuth, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        OrderSteps.settle { OrderSteps.count("mmtv2-goods/d2b/mall/preview") > 1 }
        assertEquals("王小明", OrderSteps.sent("mmtv2-goods/d2b/mall/preview").getString("realName"))
        OrderSteps.tap(share.findViewById(R.id.tv_submit))
        OrderSteps.settle { OrderSteps.count("mmtv2-order/memberOrder/orderCreate") > 0 }
        val created = OrderSteps.sent("mmtv2-order/memberOrder/orderCreate")
        assertEquals("王小明" to "310101199001011234", created.getString("realName") to created.getString("realIdCard"))
    }

    @Test
    fun offlineVoucherIsSentAgainWithTheNewPayer() {
        OrderSteps.answer("mmtv2-order/d2b/order/d2bOrder/getAppOrderInfo", """{"orderCode":"OC100","status":"22","paymentType":"1","payer":"李四","payRemark":"已转账",
            "proof":["http://127.0.0.1:1/p1.png","http://127.0.0.1:1/p2.png"],"createTime":"2026-12-16 10:00:00","d2bOrderAutoCancelCommission":30,"detailList":[],"discountList":[],"logisticsVoList":[]}""")
        OrderSteps.answer("mmtv2-order/d2b/order/d2bOrder/uploadVoucher", "null")
        val detail = OrderSteps.open(AppOrderDetailActivity::class.java, "JASJFSALFJSA" to "OC100")
        OrderSteps.tap(detail.findViewById(R.id.tv_upload2))
        val upload = OrderSteps.open(OrderOfflineUploadActivity::class.java, OrderSteps.next(detail)!!)
        assertEquals("李四", upload.findViewById<TextView>(R.id.edit_name).text.toString())
        upload.findViewById<TextView>(R.id.edit_name).text = ""
        OrderSteps.tap(upload.findViewById(R.id.tv_submit))
        assertEquals("请填写打款人", OrderSteps.toast())
        upload.findViewById<TextView>(R.id.edit_name).text = "王五"
        OrderSteps.tap(upload.findViewById(R.id.tv_submit))
        OrderSteps.settle { OrderSteps.count("mmtv2-order/d2b/order/d2bOrder/uploadVoucher") > 0 }
        val sent = OrderSteps.sent("mmtv2-order/d2b/order/d2bOrder/uploadVoucher")
        assertEquals("王五" to 2, sent.getString("payer") to sent.getJSONArray("proof").length())
    }

    @Test
    fun addressesAreListedMaskedAndANewOneNeedsItsFields() {
        OrderSteps.answer("mmtv2-user/shopAddress/page", """{"pages":1,"total":2,"pageList":[
            {"id":"a1","contact":"张三","phone":"13800000000","address":"中山路1号101室","areaNames":"上海 上海市 黄浦区","isDefault":"1"},
            {"id":"a2","contact":"李小明","phone":"13900001111","address":"人民路88号202室","areaNames":"江苏 南京市 玄武区","isDefault":"0"}]}""")
        val list = OrderSteps.open(AddressActivity::class.java, "ASDA" to 1, "EXTRA-ID" to "a1")
        assertTrue(OrderSteps.shown(list).containsAll(listOf("张*  138****0000", "李*明  139****1111")))
        OrderSteps.tap(list.findViewById(R.id.tv_append))
        val append = OrderSteps.open(AddressAppendActivity::class.java, OrderSteps.next(list)!!)
        OrderSteps.tap(append.findViewById(R.id.tv_submit))
        assertEquals("请输入收货人", OrderSteps.toast())
        append.findViewById<TextView>(R.id.edit_name).text = "赵六"
        append.findViewById<TextView>(R.id.edit_phone).text = "13700002222"
        OrderSteps.tap(append.findViewById(R.id.tv_submit))
        assertEquals("请选择省、市、区", OrderSteps.toast())
    }
}
