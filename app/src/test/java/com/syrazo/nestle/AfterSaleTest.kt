/*
 * Checks the purchase-order and customer-order after-sale screens under Robolectric. Each test
 * registers JSON answers for the server paths a screen calls, opens the screen with the order or
 * refund number in its extras, and works it by tapping views or visible texts and picking from
 * select dialogs. It then checks row counts, shown texts, toasts and the request bodies sent.
 * Purchase screens use memberOrderRefund paths and customer screens use d2bOrderRefund paths.
 * Every flow ends by canceling or submitting and reading what was posted, and reset() runs before
 * each test.
 */
package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.ui.order.AfterOrderDetailActivity
import com.syrazo.nestle.ui.order.AfterOrderListActivity
import com.syrazo.nestle.ui.order.AfterOrderPhotoDisplayActivity
import com.syrazo.nestle.ui.order.AfterRequestActivity
import com.syrazo.nestle.ui.order.AppAfterOrderDetailActivity
import com.syrazo.nestle.ui.order.AppAfterOrderListActivity
import com.syrazo.nestle.ui.order.AppAfterRequestActivity
import com.syrazo.nestle.ui.order.OrderLogisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner

/** Both after-sale lists, their details, proofs, the request (way, reason, note) and the cancel. */
@RunWith(ShopServerRunner::class)
class AfterSaleTest {
    @Before
    fun data() = reset()

    /**
     * Builds one list row. sn, status and name vary, and cancel sets isShowCancelRefund, the flag
     * that decides which row offers the cancel text. Every row carries one refunded good at
     * 118.00.
     */
    private fun refund(sn: String, status: String, name: String, cancel: Boolean) = """{"refundOrderSn":"$sn","reStatu":"$status","reStatuName":"$name","reType":"2","refundNum":"1","refundAmount":"118.00",
        "isShowCancelRefund":$cancel,"isShowGoodsReturnBtn":false,"isShowUploadLogistics":false,"receptionRemarks":"",
        "refundGoodsList":[{"goodsName":"Milk B","refundNum":"1","refundAmount":"118.00","originalOrderDetail":{"goodsName":"Milk B","attrNames":"900g","goodsImages":"c.jpg","goodsType":"1","buyCount":"1","priceRetail":"118.00","priceOriginal":"118.00"}}]}"""

    /** Picks [choice] in the select-item dialog the way a user does: the row, then 确定. */
    private fun pick(choice: String) {
        // The text view found by its text sits inside the clickable row, so the click goes to its
        // parent. Asserting a nonzero size first catches a row that exists but was never laid out,
        // which performClick alone would not reveal.
        val row = find(dialog(), choice)!!.parent as android.view.View
        assertTrue("$choice has no size", row.width > 0 && row.height > 0)
        row.performClick()
        tap(dialog(), "确定")
    }

    @Test
    fun purchaseAfterSaleListDetailProofsLogisticsAndCancel() {
        // Only RF3001 is passed cancel=true, so the single cancel text tapped later belongs to it.
        // The cancel request must therefore carry RF3001.
        answer("mmtv2-order/order/memberOrderRefund/appPageList", """{"pages":1,"total":2,"pageList":[${refund("RF3001", "WAIT_AUDIT", "待审核", true)},${refund("RF3002", "FINISH", "已完成", false)}]}""")
        // The detail has two proof groups, BOX with two images and BAR_CODE with one. The photo
        // screen's recyclerView2 must show the two BOX images at a real size, and the logistics
        // entry is rendered as company and tracking code joined by a space.
        answer("mmtv2-order/order/memberOrderRefund/info", """{"refundOrderSn":"RF3001","orderSn":"PO1002","orderStatusName":"待收货","reType":"2","reTypeName":"退货退款","applicantRemarksNew":"变形、破损",
            "refundAmount":"118.00","applyTime":"2026-12-08 10:00","refundNum":"1","reStatu":"REFUND_ING","reStatuName":"退款中","isShowCancelRefund":true,
            "proofs":[{"proofType":"BOX","proofTypeDesc":"box","proofUrl":["http://127.0.0.1/x1.jpg","http://127.0.0.1/x2.jpg"]},{"proofType":"BAR_CODE","proofTypeDesc":"code","proofUrl":["http://127.0.0.1/x3.jpg"]}],
            "logisticsList":[{"logisticsCompanyName":"SF","trackingCode":"SF999"}],"refundGoodsList":[]}""")
        answer("mmtv2-order/memberOrder/logistics_trace_info", """{"logisticsCompanyName":"SF Express","trackingSn":"SF999","traceList":[{"content":"Back at warehouse","time":"2026-12-09 09:00"}]}""")
        answer("mmtv2-order/order/memberOrderRefund/cancel_order_refund", "null")
        val list = open(AfterOrderListActivity::class.java)
        assertEquals(2, rows(list.findViewById<RecyclerView>(R.id.recyclerView)))
        tap(list, "退单编号：RF3001")
        val detail = next(list, AfterOrderDetailActivity::class.java)
        assertTrue(shownTexts(detail).containsAll(listOf("退货退款", "变形、破损", "SF SF999")))
        tap(detail, "查看凭证")
        val photos = next(detail, AfterOrderPhotoDisplayActivity::class.java)
        val box = photos.findViewById<RecyclerView>(R.id.recyclerView2)
        assertEquals(2, rows(box))
        assertTrue(box.getChildAt(1).findViewById<ImageView>(R.id.iv_image).height > 0)
        // The logistics link starts OrderLogisticsActivity, which must show the trace content from
        // logistics_trace_info.
        tap(detail.findViewById(R.id.tv_logistics))
        val logistics = next(detail, OrderLogisticsActivity::class.java)
        assertTrue(shownTexts(logistics).contains("Back at warehouse"))

        // Cancel is tapped on the list, which is still open, and confirmed in the dialog. The test
        // then waits for the cancel request and reads the refund number it sent.
        tap(list, "取消")
        tap(dialog(), "确定")
        settle { count("mmtv2-order/order/memberOrderRefund/cancel_order_refund") > 0 }
        assertEquals("RF3001", sent("mmtv2-order/order/memberOrderRefund/cancel_order_refund").getString("refundOrderSn"))
    }

    @Test
    fun customerAfterSaleListDetailAndCancel() {
        // RA1 is cancelable and RA2 is closed, mirroring the purchase test on the d2bOrderRefund
        // paths.
        answer("mmtv2-order/order/d2bOrderRefund/appPageList", """{"pages":1,"total":2,"pageList":[${refund("RA1", "WAIT_AUDIT", "待审核", true)},${refund("RA2", "CLOSE", "已关闭", false)}]}""")
        answer("mmtv2-order/order/d2bOrderRefund/info", """{"refundOrderSn":"RA1","orderSn":"CO2001","orderStatusName":"待收货","reType":"1","reTypeName":"仅退款","reStatu":"WAIT_AUDIT","reStatuName":"待审核",
            "refundAmount":"50.00","refundNum":"1","applyTime":"2026-12-08 10:00","isShowUploadLogistics":false,"refundGoodsList":[]}""")
        answer("mmtv2-order/order/d2bOrderRefund/cancel_order_refund", "null")
        val list = open(AppAfterOrderListActivity::class.java)
        assertEquals(2, rows(list.findViewById<RecyclerView>(R.id.recyclerView)))
        tap(list, "退单编号：RA1")
        val detail = next(list, AppAfterOrderDetailActivity::class.java)
        // For this WAIT_AUDIT refund the detail shows a waiting message, the cancel button is
        // visible and the return button is hidden.
        assertTrue(shownTexts(detail).containsAll(listOf("CO2001", "仅退款", "商家正加紧处理中，请耐心等待")))
        assertTrue(detail.findViewById<TextView>(R.id.tv_cancel).isShown)
        assertTrue(!detail.findViewById<TextView>(R.id.tv_return).isShown)

        tap(list, "取消")
        tap(dialog(), "确定")
        settle { count("mmtv2-order/order/d2bOrderRefund/cancel_order_refund") > 0 }
        assertEquals("RA1", sent("mmtv2-order/order/d2bOrderRefund/cancel_order_refund").getString("refundOrderSn"))
    }

    @Test
    fun aCancelledCustomerAfterSaleStillTellsTheListAfterTheDetailReloads() {
        // The detail is built directly with EXTRA-ID, without a list. Canceling makes it reload
        // info, so info is requested twice, and after that reload the activity must still hold
        // RESULT_OK.
        answer("mmtv2-order/order/d2bOrderRefund/info", """{"refundOrderSn":"RA1","orderSn":"CO2001","reType":"1","reStatu":"WAIT_AUDIT","isShowCancelRefund":true,"refundGoodsList":[]}""")
        answer("mmtv2-order/order/d2bOrderRefund/cancel_order_refund", "null")
        val detail = Robolectric.buildActivity(AppAfterOrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AppAfterOrderDetailActivity::class.java).putExtra("EXTRA-ID", "RA1")).setup()
        idle()
        tap(detail.get().findViewById(R.id.tv_cancel))
        tap(dialog(), "确定")
        settle { count("mmtv2-order/order/d2bOrderRefund/info") == 2 }
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).resultCode)
    }

    @Test
    fun customerRequestSendsTheReasonAndNote() {
        // The order has two goods with 3 and 1 refundable units, and the refund amount answer is a
        // bare JSON string. Submitting before a reason is chosen gives a toast and sends nothing.
        answer("mmtv2-order/order/d2bOrderRefund/aftersalerelist", """{"orderSn":"CO2001","orderStatus":"40","refundAmount":"150.00","canRefundNum":4,"remainingReturnableNumber":4,
            "goodsList":[{"goodsId":"g1","goodsName":"Milk C","attrNames":"1kg","priceRetail":"100.00","canRefundNum":3},{"goodsId":"g2","goodsName":"Milk D","attrNames":"400g","priceRetail":"50.00","canRefundNum":1}]}""")
        answer("mmtv2-order/order/d2bOrderRefund/aftersalererefund", "\"150.00\"")
        answer("mmtv2-order/order/d2bOrderRefund/createMaker", "null")
        val request = open(AppAfterRequestActivity::class.java, "JASJFSALFJSA" to "CO2001")
        assertEquals(2, rows(request.findViewById<RecyclerView>(R.id.recyclerViewGoods)))
        tap(request.findViewById(R.id.tv_submit))
        assertEquals("退款原因未选择", toast())
        tap(request.findViewById(R.id.tv_cause))
        pick("未使用优惠")
        request.findViewById<EditText>(R.id.edit_note).setText("盒子压坏")
        // The counter shows typed characters against a 200 limit, so the four-character note gives
        // 4/200.
        assertEquals("4/200", request.findViewById<TextView>(R.id.tv_currentNum).text.toString())
        tap(request.findViewById(R.id.tv_submit))
        settle { request.isFinishing }
        val requested = sent("mmtv2-order/order/d2bOrderRefund/createMaker")
        // The picked reason is sent as reReason 2, with reType 1, alongside the order number and
        // the note.
        assertEquals(listOf("CO2001", "1", "2", "盒子压坏"), listOf("orderSn", "reType", "reReason", "reNote").map { requested.getString(it) })
    }

    @Test
    fun purchaseRequestOffersTheWaysOfTheOrderStatus() {
        // Order status 40 makes the user choose the way first, and choosing a cause before that
        // only gives a toast. The returned-goods way shows the add-proof button, so submitting
        // without a proof is refused.
        answer("mmtv2-order/order/memberOrderRefund/aftersalererefund", "\"90.00\"")
        answer("mmtv2-order/order/memberOrderRefund/createMaker", "null")
        answer("mmtv2-order/order/memberOrderRefund/aftersalerelist", """{"orderSn":"PO1","orderStatus":"40","goodsId":"g1","goodsName":"Milk A","attrNames":"800g","priceRetail":"45.00","paymentAmount":"90.00","refundAmount":"90.00","canRefundNum":2,"remainingReturnableNumber":2,"goodsList":[]}""")
        val received = open(AfterRequestActivity::class.java, "JASJFSALFJSA" to "PO1")
        tap(received.findViewById(R.id.tv_cause))
        assertEquals("请选择退单方式", toast())
        tap(received.findViewById(R.id.tv_way))
        pick("退货退款")
        assertTrue(received.findViewById<android.view.View>(R.id.iv_add).isShown)
        tap(received.findViewById(R.id.tv_cause))
        pick("变形、破损")
        tap(received.findViewById(R.id.tv_submit))
        assertEquals("请上传凭证", toast())

        // not yet sent: only a refund, no proof asked
        answer("mmtv2-order/order/memberOrderRefund/aftersalerelist", """{"orderSn":"PO2","orderStatus":"30","goodsId":"g1","goodsName":"Milk A","attrNames":"800g","priceRetail":"45.00","paymentAmount":"90.00","refundAmount":"90.00","canRefundNum":2,"remainingReturnableNumber":2,"goodsList":[]}""")
        // With order status 30, the way is preset to refund only and no proof is asked. The chosen
        // reason is enough to submit, and it is sent as reReason 3 with reType 1.
        val unsent = open(AfterRequestActivity::class.java, "JASJFSALFJSA" to "PO2")
        assertEquals("仅退款", unsent.findViewById<TextView>(R.id.tv_way).text.toString())
        tap(unsent.findViewById(R.id.tv_cause))
        pick("其他")
        tap(unsent.findViewById(R.id.tv_submit))
        settle { unsent.isFinishing }
        val requested = sent("mmtv2-order/order/memberOrderRefund/createMaker")
        assertEquals(listOf("PO2", "1", "3"), listOf("orderSn", "reType", "reReason").map { requested.getString(it) })
    }
}
