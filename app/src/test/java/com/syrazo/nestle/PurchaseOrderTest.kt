/*
 * Drives the purchase-order and customer-order screens under Robolectric against the shop server,
 * with JSON answers registered by path before each screen opens. Each test moves from list to
 * detail to logistics by tapping rows or views and picking up the next started activity. It then
 * checks what is shown and the body the app sent for a path. The customer-order detail answer
 * comes from customerOrder, so one fixture serves every status, and the button test expects the
 * status alone to decide which actions are visible.
 */
package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.syrazo.nestle.ui.order.AppOrderListActivity
import com.syrazo.nestle.ui.order.AppOrderLogisticsActivity
import com.syrazo.nestle.ui.order.OrderCancelActivity
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.syrazo.nestle.ui.order.OrderListActivity
import com.syrazo.nestle.ui.order.OrderLogisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner

/** Purchase orders and customer orders: list, detail, logistics, cancel with a reason, receipt; the buttons a status shows. */
@RunWith(ShopServerRunner::class)
class PurchaseOrderTest {
    /**
     * Path of the customer-order detail request, kept in a field because customerOrder answers it
     * and the reload test counts its requests.
     */
    private val info = "mmtv2-order/d2b/order/d2bOrder/getAppOrderInfo"

    @Before
    fun data() = reset()

    /**
     * Registers the detail answer with the given status. extra is pasted just before the closing
     * brace, so any non-empty value must start with a comma. The two detailList entries are what
     * the detail list counts as 2 rows. The single logisticsVoList entry is what appears as
     * company and tracking number joined by a space.
     */
    private fun customerOrder(status: String, extra: String = "") = answer(info, """{"orderCode":"CO2001","status":"$status","receiver":"Li Si","phone":"13700001234",
        "areaNames":"Shanghai Pudong","address":"Century Avenue 88","goodsTotal":"300.00","transFee":"0.00","finalTotal":"300.00","discountCoupon":"0.00",
        "createTime":"2099-12-05 09:00:00","paymentTypeName":"线下转账","paymentType":"1","isPackage":"0","placeOrder":"0","d2bOrderAutoCancelCommission":30,
        "detailList":[{"goodsName":"Milk C","buyCount":3,"price":"100.00","attrNames":"1kg","goodsType":"1"},{"goodsName":"Milk D","buyCount":1,"price":"50.00","attrNames":"400g","goodsType":"1"}],
        "discountList":[],"logisticsVoList":[{"logisticsCompanyName":"ZTO","trackingSn":"ZT789"}],"proof":[]$extra}""")

    @Test
    fun purchaseOrdersListDetailLogisticsAndCancel() {
        // Two orders on one page: PO1001 with status 20 and one goods line, and PO1002 with status
        // 40 and none. The list must show exactly two rows.
        answer("mmtv2-order/memberOrder/orderPage", """{"pages":1,"total":2,"pageList":[
            {"orderCode":"PO1001","status":"20","createTime":"2026-12-01 10:00","finalTotal":"99.00","paymentMoney":"0","orderType":"1","isShowASBtn":false,"isShowShareBtn":"0","detailList":[{"goodsName":"Milk A","buyCount":"2","priceRetail":"49.50","attrNames":"800g","goodsType":"1","batchSn":"B1","quantity":"2"}],"discountList":[]},
            {"orderCode":"PO1002","status":"40","createTime":"2026-12-02 11:00","finalTotal":"120.00","paymentMoney":"118.00","orderType":"2","isShowASBtn":true,"isShowShareBtn":"0","detailList":[],"discountList":[]}]}""")
        // This detail has two logistics entries, which the logistics screen must label 包裹1 and
        // 包裹2.
        answer("mmtv2-order/memberOrder/orderInfo", """{"orderCode":"PO1001","status":"40","receiver":"Zhang San","phone":"13912345678","areaNames":"Beijing","address":"Zhongguancun Road 100",
            "goodsTotal":"1","transFee":"2.00","taxes":"0.00","finalTotal":"99.00","createTime":"2026-12-01 10:00","isPayed":true,"isShowASBtn":false,"isShowShareBtn":"0","tradeType":"1",
            "goodsList":[],"discountList":[],"logisticsList":[{"logisticsCompanyName":"SF","trackingSn":"SF123"},{"logisticsCompanyName":"YTO","trackingSn":"YT456"}]}""")
        answer("mmtv2-order/memberOrder/logistics_trace_info", """{"logisticsCompanyName":"SF Express","trackingSn":"SF123","traceList":[{"content":"Delivered","time":"2026-12-03 09:00"},{"content":"Picked up","time":"2026-12-02 12:00"}]}""")
        // Cancel answers with a JSON null body, since only the request itself is checked.
        answer("mmtv2-order/memberOrder/orderCancel", "null")
        val list = open(OrderListActivity::class.java, "ASDFASDFASF" to 0)
        assertEquals(2, rows(list.findViewById<RecyclerView>(R.id.recyclerView)))
        tap(list, "订单号：PO1001")
        val detail = next(list, OrderDetailActivity::class.java)
        assertEquals("PO1001", sent("mmtv2-order/memberOrder/orderInfo").getString("orderCode"))
        tap(detail.findViewById(R.id.tv_logistics))
        val logistics = next(detail, OrderLogisticsActivity::class.java)
        assertTrue(shownTexts(logistics).containsAll(listOf("Delivered", "包裹1", "包裹2")))
        // Index 0 is the first trace request, which must carry the tracking number of the first
        // entry in logisticsList.
        assertEquals("SF123", sent("mmtv2-order/memberOrder/logistics_trace_info", 0).getString("trackingSn"))

        // The list's cancel goes through a confirm dialog and is sent asynchronously, so the test
        // waits until a request is recorded before reading its orderCode.
        tap(list, "取消")
        tap(dialog(), "确定")
        settle { count("mmtv2-order/memberOrder/orderCancel") > 0 }
        assertEquals("PO1001", sent("mmtv2-order/memberOrder/orderCancel").getString("orderCode"))
    }

    @Test
    fun customerOrderIsCancelledWithTheReasonPicked() {
        // Status 20 is one of the statuses whose detail shows tv_cancel, as the button table below
        // also expects.
        customerOrder("20")
        answer("mmtv2-order/d2b/order/d2bOrder/orderCancel", "null")
        val detail = open(AppOrderDetailActivity::class.java, "JASJFSALFJSA" to "CO2001")
        tap(detail.findViewById(R.id.tv_cancel))
        val cancel = next(detail, OrderCancelActivity::class.java)
        // Submit stays disabled until a reason is chosen, so tapping 其他 both picks the reason and
        // enables the button.
        assertFalse("no reason picked yet", cancel.findViewById<View>(R.id.tv_submit).isEnabled)
        tap(cancel, "其他")
        tap(cancel.findViewById(R.id.tv_submit))
        // The cancel screen finishes only after the answer returns. The chosen reason's text is
        // sent as cancelReason, and the screen's result must be RESULT_OK.
        settle { cancel.isFinishing }
        val cancelled = sent("mmtv2-order/d2b/order/d2bOrder/orderCancel")
        assertEquals("CO2001" to "其他", cancelled.getString("orderCode") to cancelled.getString("cancelReason"))
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).resultCode)
    }

    @Test
    fun customerOrdersListDetailLogisticsAndReceipt() {
        // Both list rows are answered here, but only CO2001 is opened; its detail comes from
        // customerOrder with status 40.
        answer("mmtv2-order/d2b/order/d2bOrder/getAppOrderPage", """{"pages":1,"total":2,"pageList":[
            {"orderCode":"CO2001","status":"40","shopName":"Platform","createTime":"2026-12-05 09:00","finalTotal":"300.00","paymentMoney":"300.00","paymentType":"3","isPackage":"0","placeOrder":"0","detailList":[],"discountList":[]},
            {"orderCode":"CO2002","status":"20","shopName":"Platform","createTime":"2026-12-06 09:00","finalTotal":"50.00","paymentMoney":"0","paymentType":"3","isPackage":"0","placeOrder":"0","detailList":[],"discountList":[]}]}""")
        customerOrder("40")
        answer("mmtv2-order/d2b/order/d2bOrder/logisticsRraceInfo", """[{"logisticsCompanyName":"ZTO Express","trackingSn":"ZT789","traceList":[{"content":"Out for delivery","time":"2026-12-07 08:00"}]}]""")
        answer("mmtv2-order/d2b/order/d2bOrder/confirmReceipt", "null")
        val list = open(AppOrderListActivity::class.java)
        assertEquals(2, rows(list.findViewById<RecyclerView>(R.id.recyclerView)))
        tap(list, "订单号：CO2001")
        val detail = next(list, AppOrderDetailActivity::class.java)
        assertEquals(2, rows(detail.findViewById<RecyclerView>(R.id.recyclerView)))
        // Status 40 shows 待收货. The phone 13700001234 appears as 137****1234, keeping the first
        // three and last four digits.
        assertTrue(shownTexts(detail).containsAll(listOf("L*i 137****1234", "待收货", "ZTO ZT789")))
        tap(detail.findViewById(R.id.tv_logistics2))
        val logistics = next(detail, AppOrderLogisticsActivity::class.java)
        assertTrue(shownTexts(logistics).contains("Out for delivery"))
        // tv_take is tapped on the detail activity behind the logistics screen. Confirming the
        // dialog sends confirmReceipt, whose order number travels under the key code rather than
        // orderCode.
        tap(detail.findViewById(R.id.tv_take))
        tap(dialog(), "确定")
        settle { count("mmtv2-order/d2b/order/d2bOrder/confirmReceipt") > 0 }
        assertEquals("CO2001", sent("mmtv2-order/d2b/order/d2bOrder/confirmReceipt").getString("code"))
    }

    @Test
    fun aConfirmedReceiptStillTellsTheCallerAfterTheDetailReloads() {
        customerOrder("40")
        answer("mmtv2-order/d2b/order/d2bOrder/confirmReceipt", "null")
        val detail = Robolectric.buildActivity(AppOrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AppOrderDetailActivity::class.java).putExtra("JASJFSALFJSA", "CO2001")).setup()
        idle()
        tap(detail.get().findViewById(R.id.tv_take))
        tap(dialog(), "确定")
        // Two info requests mean the first load plus the reload after the confirmed receipt. The
        // result code must still be RESULT_OK after that reload.
        settle { count(info) == 2 }
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).resultCode)
    }

    @Test
    fun aCustomerOrderShowsTheButtonsOfItsStatus() {
        // Maps each action view to a short label. mapOf keeps insertion order, so filterKeys
        // yields labels in this order, and each expected list below must follow it.
        val buttons = mapOf(R.id.tv_pay to "pay", R.id.tv_cancel to "cancel", R.id.tv_upload to "upload", R.id.tv_upload2 to "upload2",
            R.id.tv_after to "after", R.id.tv_take to "take", R.id.tv_logistics2 to "logistics")
        // Visible actions per status. For example, 21 shows cancel and upload while 22 shows
        // cancel and upload2, and 10 shows none of the seven views.
        val expected = mapOf("10" to listOf(), "20" to listOf("pay", "cancel"), "21" to listOf("cancel", "upload"), "22" to listOf("cancel", "upload2"),
            "30" to listOf("after"), "40" to listOf("take", "logistics"), "100" to listOf("logistics"))
        for ((status, shown) in expected) {
            customerOrder(status)
            val detail = open(AppOrderDetailActivity::class.java, "JASJFSALFJSA" to "CO2001")
            // A new detail activity is opened for each status. Waiting for tv_orderSn to be filled
            // means the answer is bound before visibility is read.
            settle { detail.findViewById<TextView>(R.id.tv_orderSn).text.isNotEmpty() }
            assertEquals(status, shown, buttons.filterKeys { detail.findViewById<View>(it).isShown }.values.toList())
            // Every visible action must also carry text, so a shown but empty button fails.
            buttons.keys.filter { detail.findViewById<View>(it).isShown }.forEach { assertTrue((detail.findViewById<TextView>(it)).text.isNotEmpty()) }
        }
    }

    @Test
    fun logisticsPagesKeepTheirPackageAfterTheScreenIsRebuilt() {
        val trace = "mmtv2-order/memberOrder/logistics_trace_info"
        answer(trace, """{"logisticsCompanyName":"SF Express","trackingSn":"SF123","traceList":[]}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderLogisticsActivity::class.java)
            .putExtra("JASJFSALFJSA", "PO1001").putStringArrayListExtra("SFSAFAFS", arrayListOf("SF123", "YT456"))
        // The order code and both tracking numbers reach the screen only through these intent
        // extras.
        val logistics = Robolectric.buildActivity(OrderLogisticsActivity::class.java, intent).setup().also { idle() }
        // Requests made before recreate are counted, so only those sent by the rebuilt activity
        // are checked.
        val before = count(trace)
        logistics.recreate()
        idle()
        // Requests after recreate must cover both tracking numbers, each paired with PO1001.
        // Comparing as a set ignores their order and any repeats.
        assertEquals(setOf("PO1001 SF123", "PO1001 YT456"), (before until count(trace)).map { sent(trace, it).run { optString("orderCode") + " " + optString("trackingSn") } }.toSet())
    }
}
