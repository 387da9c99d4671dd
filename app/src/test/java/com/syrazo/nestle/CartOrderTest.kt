/*
 * Walks the order flow from cart to payment, and the share-order flow, against canned replies
 * registered in data(). The cart holds two usable warehouses plus one invalid line, and the order
 * preview holds the first warehouse's two goods. Each test opens a screen, taps by text or id, and
 * follows the started activity with next or started. It then reads back the JSON the app sent to
 * check what reached the server. Further tests cover cart totals, the offline voucher upload, the
 * address list and form, the area picker and the shared cards' images.
 */
package com.syrazo.nestle

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.AddressAppendActivity
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.syrazo.nestle.ui.order.OrderOfflineUploadActivity
import com.syrazo.nestle.ui.order.OrderConfirmShareActivity
import com.syrazo.nestle.ui.order.OrderListActivity
import com.syrazo.nestle.ui.order.OrderPayActivity
import com.syrazo.nestle.ui.order.OrderPaySuccessActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.ui.order.UserAuthActivity
import com.syrazo.nestle.ui.order.UserAuthAppendActivity
import com.tencent.mm.opensdk.utils.ILog
import com.tencent.mm.opensdk.utils.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** Cart, checkout, pay and the share order; the cart's totals. */
@RunWith(ShopServerRunner::class)
class CartOrderTest {
    /**
     * Builds one cart line whose ids derive from id (c1, g1, gb1), so tests can check which lines
     * an order carries. The price stays a string, so a line can carry a price that is not a
     * number.
     */
    private fun item(id: Int, name: String, count: Int, price: String) = """{"attrNames":"规格$id","buyCount":$count,"buyCountLimit":10,"buyCountLower":1,"buyCountStep":1,"errorMsg":"","frontCoverImage":"","goodsBatchId":"gb$id","goodsId":"g$id","goodsName":"$name","id":"c$id","inventoryNum":"99","price":"$price","quantity":1,"termOfValidity":"2027-01-01"}"""

    @Before
    fun data() {
        reset()
        // Warehouse A holds 2 × 12.50 and 1 × 30, worth 55.00 in 3 pieces. Warehouse B holds 1 × 8
        // plus 3 pieces priced abc. The invalid list's line is never counted.
        answer("mmtv2-goods/d2b/mall/d2bShoppingCart/cartList", """{"supplierList":[
            {"supplierCompanyCode":"S1","supplierCompanyName":"一号仓","supplierWareSeatCode":"仓A","usableList":[${item(1, "奶粉甲", 2, "12.50")},${item(2, "奶粉乙", 1, "30")}]},
            {"supplierCompanyCode":"S2","supplierCompanyName":"二号仓","supplierWareSeatCode":"仓B","usableList":[${item(3, "咖啡丙", 1, "8")},${item(4, "咖啡丁", 3, "abc")}]}],
            "invalidList":[${item(5, "过期戊", 1, "5")}]}""")
        answer("mmtv2-goods/d2b/mall/preview", """{"address":{"id":"a1","address":"中山路1号","areaNames":"上海 上海市 黄浦区","contact":"张三","phone":"13800000000","isDefault":"0"},
            "canSelectExpress":"0","expressList":[],"discountCoupon":"0","subTotal":"55","transFee":"10","finalTotal":"65","taxes":"0",
            "goodsList":[{"goodsId":"g1","goodsName":"奶粉甲","attrNames":"规格1","buyCount":"2","price":"12.50","priceOriginal":"12.50","quantity":"1","singlePriceWithTax":"12.50","singleTax":"0"},
                         {"goodsId":"g2","goodsName":"奶粉乙","attrNames":"规格2","buyCount":"1","price":"30","priceOriginal":"30","quantity":"1","singlePriceWithTax":"30","singleTax":"0"}]}""")
    }

    /**
     * Keeps only the checkout button's piece count and the selected-pieces label, so a test
     * compares both totals in one list.
     */
    private fun total(cart: Activity) = shownTexts(cart).filter { it.startsWith("结算(") || it.startsWith("已选：") }

    @Test
    fun cartToCreatedOrderPaidOffline() {
        answer("mmtv2-order/d2b/order/d2bOrder/createOrder", """{"orderCode":"OC100"}""")
        answer("mmtv2-order/d2b/order/d2bOrder/getPayBeforeInfo", """{"paymentList":[{"id":"1","paymentName":"线下转账","details":[{"id":"d1","accountName":"雀巢公司","accountNumber":"6222","bankName":"工商银行","bankType":"1","bankAccountCode":"6222"}]},{"id":"5","paymentName":"支付宝","details":[]}]}""")
        answer("mmtv2-order/d2b/order/d2bOrder/paymentInfo", "{}")
        val cart = open(ShopCarActivity::class.java)
        tap(cart, "仓A")
        // Checking warehouse A selects its two lines, 2 + 1 pieces, so the button reads 结算(3).
        tap(cart, "结算(3)")
        val confirm = next(cart, OrderConfirmActivity::class.java)
        val goods = confirm.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, rows(goods))
        // A list with rows but zero height would still pass the row count, so the sizes are
        // checked too.
        assertTrue("the order's goods are shown", goods.height > 0 && goods.getChildAt(0).height > 0)
        tap(confirm.findViewById(R.id.tv_submit))
        settle { count("mmtv2-order/d2b/order/d2bOrder/createOrder") > 0 }
        val created = sent("mmtv2-order/d2b/order/d2bOrder/createOrder")
        assertEquals("a1", created.getString("addressId"))
        // The order must carry the preview's address id and warehouse A's cart line ids in their
        // order, c1 then c2.
        assertEquals(listOf("c1", "c2"), (0..1).map { created.getJSONArray("goodsList").getJSONObject(it).getString("shoppingCartId") })

        val pay = next(confirm, OrderPayActivity::class.java)
        tap(pay, "线下转账")
        tap(pay.findViewById(R.id.tv_submit))
        settle { count("mmtv2-order/d2b/order/d2bOrder/paymentInfo") > 0 }
        // Picking the offline transfer sends its payment id 1, not the other method's 5.
        assertEquals("1", sent("mmtv2-order/d2b/order/d2bOrder/paymentInfo").getString("paymentId"))
        started(pay, OrderPaySuccessActivity::class.java)
    }

    @Test
    fun cartTotalsCountOnlyCheckedUsableGoods() {
        val cart = open(ShopCarActivity::class.java)
        // Nothing is checked when the cart opens, so both labels read zero and checkout is
        // disabled.
        assertEquals(listOf("结算(0)", "已选：0个"), total(cart))
        assertFalse(cart.findViewById<View>(R.id.tv_submit).isEnabled)
        tap(cart, "仓A")
        assertTrue(shownTexts(cart).contains("55.00"))
        // one warehouse at a time; an unreadable price adds nothing, though its pieces are counted; invalid goods never count
        cart.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
        idle(300)
        tap(cart, "仓B")
        // Checking B drops A: 1 + 3 = 4 pieces, while the total is only 1 × 8 = 8.00 because the
        // abc line adds nothing.
        assertEquals(listOf("结算(4)", "已选：4个"), total(cart))
        assertTrue(shownTexts(cart).contains("8.00"))
        // Tapping B again unchecks it and leaves no warehouse selected.
        tap(cart, "仓B")
        assertEquals(listOf("结算(0)", "已选：0个"), total(cart))
    }

    @Test
    fun aCountChangeBringsTheTotalAlong() {
        answer("mmtv2-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart", "null")
        val cart = open(ShopCarActivity::class.java)
        tap(cart, "仓A")
        tap(cart, "删除")
        settle { count("mmtv2-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart") > 0 }
        idle(300)
        // The tap sends modifyShoppingCart with the first line's count lowered from 2 to 1.
        assertEquals(1, sent("mmtv2-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart").getInt("buyCount"))
        assertEquals(listOf("结算(2)", "已选：2个"), total(cart))
        // The totals follow the new count: 1 × 12.50 + 1 × 30 = 42.50, in 2 pieces.
        assertTrue(shownTexts(cart).contains("42.50"))
    }

    @Test
    fun shareOrderCarriesTheBuyerPickedOrAdded() {
        answer("mmtv2-user/user/shopRealName/page", """{"pages":1,"total":2,"pageList":[
            {"id":"u1","realName":"王小明","idCardNumber":"310101199001011234"},{"id":"u2","realName":"李四","idCardNumber":"320102198512125678"}]}""")
        answer("mmtv2-user/user/shopRealName/edit", "null")
        answer("mmtv2-order/memberOrder/orderCreate", """{"orderCode":"SO1"}""")
        val share = open(OrderConfirmShareActivity::class.java, "SFSAFAFS" to """[{"goodsId":"g1","goodsBatchId":"gb1","buyCount":1}]""", "ASDA" to true)
        // The screen's first preview goes out before any buyer is chosen, so its realName is
        // empty.
        assertEquals("", sent("mmtv2-goods/d2b/mall/preview").getString("realName"))
        tap(share.findViewById(R.id.tv_authEmpty))
        val toAuth = started(share, UserAuthActivity::class.java)
        val auth = open(UserAuthActivity::class.java, toAuth)
        // The buyer list masks each name, keeping the first character and, for three-character
        // names, the last one, so a two-character name becomes one character and a star.
        assertEquals(listOf("王*明", "李*"), shownTexts(auth).filter { it.contains("*") && it.length <= 3 })
        tap(auth.findViewById(R.id.tv_confirm))
        val append = next(auth, UserAuthAppendActivity::class.java)
        tap(append.findViewById(R.id.tv_confirm))
        // Saving an empty form stops at the name check before any edit request.
        assertEquals("请输入姓名", toast())
        append.findViewById<TextView>(R.id.edit_name).text = "赵六"
        append.findViewById<TextView>(R.id.edit_idCardNumber).text = "110101200001011111"
        tap(append.findViewById(R.id.tv_confirm))
        settle { append.isFinishing }
        assertEquals("赵六", sent("mmtv2-user/user/shopRealName/edit").getString("realName"))

        tap(auth, "王*明")
        assertTrue(auth.isFinishing)
        // Picking a buyer finishes the list with a result, which Robolectric does not deliver on
        // its own, so the test hands that result to the share screen.
        shadowOf(share).receiveResult(toAuth, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        settle { count("mmtv2-goods/d2b/mall/preview") > 1 }
        // The returned buyer triggers a second preview carrying the chosen name, and the created
        // order then carries that name with its ID number.
        assertEquals("王小明", sent("mmtv2-goods/d2b/mall/preview").getString("realName"))
        tap(share.findViewById(R.id.tv_submit))
        settle { count("mmtv2-order/memberOrder/orderCreate") > 0 }
        val created = sent("mmtv2-order/memberOrder/orderCreate")
        assertEquals("王小明" to "310101199001011234", created.getString("realName") to created.getString("realIdCard"))
    }

    /** An order's card (order list 分享) and the goods' card (share confirm) go to WeChat once their goods image, slow to come, shows on them. */
    @Test
    fun sharedCardsWaitForTheGoodsImage() {
        // A 20 × 20 PNG is the body of every image the local server returns.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system pick a free port; images.address reads it back for the URLs
        // below.
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            // Each image reply waits 1.8 seconds, so a card sent before its image loads would have
            // no drawable.
            createContext("/") { Thread.sleep(1800); it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        answer("mmtv2-order/memberOrder/orderPage", """{"pages":1,"total":1,"pageList":[{"orderCode":"PO1","status":"10","createTime":"2026-12-01 10:00","finalTotal":"99.00",
            "isShowASBtn":false,"isShowShareBtn":"1","detailList":[{"goodsName":"Milk A","buyCount":"2","goodsImages":"http://127.0.0.1:${images.address.port}/order.png"}],"discountList":[]}]}""")
        answer("mmtv2-goods/d2b/mall/preview", """{"canSelectExpress":"0","expressList":[],"finalTotal":"65","goodsList":[{"goodsId":"g1","goodsName":"奶粉甲","attrNames":"规格1",
            "buyCount":"2","price":"12.50","priceOriginal":"12.50","quantity":"1","goodsImages":"http://127.0.0.1:${images.address.port}/goods.png"}]}""")
        fun imageShownWhenSent(screen: Activity, share: () -> Unit): Boolean? {
            var shown: Boolean? = null
            // The SDK's log hook is where the card is observed. When an error-level message
            // starting with sendReq is logged, the last view in the content frame is taken as the
            // card, and its image is checked at that moment.
            Log.setLogImpl(object : ILog {
                override fun v(tag: String, msg: String) {}
                override fun d(tag: String, msg: String) {}
                override fun i(tag: String, msg: String) {}
                override fun w(tag: String, msg: String) {}
                override fun e(tag: String, msg: String) {
                    val card = screen.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }
                    if (msg.startsWith("sendReq")) shown = card.findViewById<ImageView>(R.id.iv_image).drawable != null
                }
            })
            share()
            // shown stays null until the send is logged, so settle waits for the send itself.
            settle { shown != null }
            // The hook is removed so that later logging no longer writes into this test's
            // variable.
            Log.setLogImpl(null)
            return shown
        }
        val list = open(OrderListActivity::class.java, "ASDFASDFASF" to 0)
        assertEquals("order card", true, imageShownWhenSent(list) { tap(list, "分享") })
        val confirm = open(OrderConfirmShareActivity::class.java, "SFSAFAFS" to """[{"goodsId":"g1","goodsBatchId":"gb1","buyCount":1}]""", "ASDA" to false)
        assertEquals("goods card", true, imageShownWhenSent(confirm) { tap(confirm.findViewById(R.id.tv_submit)) })
        // stop(0) shuts the image server down without waiting for open exchanges.
        images.stop(0)
    }

    @Test
    fun offlineVoucherIsSentAgainWithTheNewPayer() {
        // The detail reply holds a payer, a remark and two proof images, which the upload screen
        // is expected to take over.
        answer("mmtv2-order/d2b/order/d2bOrder/getAppOrderInfo", """{"orderCode":"OC100","status":"22","paymentType":"1","payer":"李四","payRemark":"已转账",
            "proof":["http://127.0.0.1:1/p1.png","http://127.0.0.1:1/p2.png"],"createTime":"2026-12-16 10:00:00","d2bOrderAutoCancelCommission":30,"detailList":[],"discountList":[],"logisticsVoList":[]}""")
        answer("mmtv2-order/d2b/order/d2bOrder/uploadVoucher", "null")
        val detail = open(AppOrderDetailActivity::class.java, "JASJFSALFJSA" to "OC100")
        tap(detail.findViewById(R.id.tv_upload2))
        val upload = next(detail, OrderOfflineUploadActivity::class.java)
        assertEquals("李四", upload.findViewById<TextView>(R.id.edit_name).text.toString())
        upload.findViewById<TextView>(R.id.edit_name).text = ""
        tap(upload.findViewById(R.id.tv_submit))
        // With the prefilled payer cleared, submit stops at this toast before any upload.
        assertEquals("请填写打款人", toast())
        upload.findViewById<TextView>(R.id.edit_name).text = "王五"
        tap(upload.findViewById(R.id.tv_submit))
        settle { count("mmtv2-order/d2b/order/d2bOrder/uploadVoucher") > 0 }
        val uploaded = sent("mmtv2-order/d2b/order/d2bOrder/uploadVoucher")
        // The new payer is sent with both earlier proof images still attached.
        assertEquals("王五" to 2, uploaded.getString("payer") to uploaded.getJSONArray("proof").length())
    }

    @Test
    fun addressesAreListedMaskedAndANewOneNeedsItsFields() {
        answer("mmtv2-user/shopAddress/page", """{"pages":1,"total":2,"pageList":[
            {"id":"a1","contact":"张三","phone":"13800000000","address":"中山路1号101室","areaNames":"上海 上海市 黄浦区","isDefault":"1"},
            {"id":"a2","contact":"李小明","phone":"13900001111","address":"人民路88号202室","areaNames":"江苏 南京市 玄武区","isDefault":"0"}]}""")
        val list = open(AddressActivity::class.java, "ASDA" to 1, "EXTRA-ID" to "a1")
        // Names keep their first character and, when longer than two, their last one. Phones keep
        // the first 3 and last 4 digits, followed by two spaces before the number.
        assertTrue(shownTexts(list).containsAll(listOf("张*  138****0000", "李*明  139****1111")))
        tap(list.findViewById(R.id.tv_append))
        val append = next(list, AddressAppendActivity::class.java)
        tap(append.findViewById(R.id.tv_submit))
        // The form checks the consignee first; once the name and phone are filled, it checks the
        // area.
        assertEquals("请输入收货人", toast())
        append.findViewById<TextView>(R.id.edit_name).text = "赵六"
        append.findViewById<TextView>(R.id.edit_phone).text = "13700002222"
        tap(append.findViewById(R.id.tv_submit))
        assertEquals("请选择省、市、区", toast())
    }

    @Test
    fun aCityWithoutDistrictsIsPickedWithAnEmptyDistrict() {
        // The first province's city has an empty district list and the second province's city has
        // a null one, so both ways a city can lack districts are present.
        answer("mmtv2-misc/area/tree", """[{"code":"31","level":"1","name":"上海","parentCode":"0","sapCode":"","childList":[{"code":"3101","level":"2","name":"上海市","parentCode":"31","sapCode":"","childList":[]}]},
            {"code":"32","level":"1","name":"江苏","parentCode":"0","sapCode":"","childList":[{"code":"3201","level":"2","name":"南京市","parentCode":"32","sapCode":"","childList":null}]}]""")
        val append = open(AddressAppendActivity::class.java)
        tap(append.findViewById(R.id.tv_area))
        settle { find(dialog(), "确定") != null }
        tap(dialog(), "确定")
        // Confirming the picker's defaults selects the first province and city, and the missing
        // district leaves nothing after the last dash.
        assertEquals("上海-上海市-", append.text(R.id.tv_area))
    }
}
