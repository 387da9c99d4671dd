/*
 * Drives the order, payment and after-sale screens against the same canned-answer shop server.
 * Tests answer paths, open a screen or reach it from an order list, tap, and then check request
 * bodies, toasts and shown texts. order, orders, answerDetail and answerOrderLog build JSON that
 * agrees across list, detail and logistics (order SN1, goods G1, parcel SF T123), so a test can
 * walk from a list row to its detail and on to tracking. A few tests go beyond these helpers. One
 * builds activities with Robolectric.buildActivity so it can recreate them. Another runs its own
 * slow HTTP image server and replaces the WeChat SDK log to catch the moment a share request is
 * sent.
 */
package com.belravex.store

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.ui.active.CouponSelectActivity
import com.belravex.store.ui.order.AppendNameAuthActivity
import com.belravex.store.ui.order.ConfirmOrderActivity
import com.belravex.store.ui.order.PaySuccessActivity
import com.belravex.store.ui.order.LogisticsActivity
import com.belravex.store.ui.order.LogisticsCompanyActivity
import com.belravex.store.ui.order.LogisticsDetailActivity
import com.belravex.store.ui.order.OrderAfterSaleAppendLogisticsActivity
import com.belravex.store.ui.order.OrderAfterSaleChooseActivity
import com.belravex.store.ui.order.OrderAfterSaleDetailActivity
import com.belravex.store.ui.order.OrderAfterSaleForPlatformActivity
import com.belravex.store.ui.order.OrderAfterSalePhotoActivity
import com.belravex.store.ui.order.OrderAfterSaleRequestActivity
import com.belravex.store.ui.order.OrderCommentActivity
import com.belravex.store.ui.order.OrderDetailForPlatformActivity
import com.belravex.store.ui.order.OrderListForPlatformActivity
import com.belravex.store.ui.order.OrderListForStoreActivity
import com.belravex.store.ui.order.RealNameAuthActivity
import com.belravex.store.ui.order.UploadOfflinePayActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.utils.ILog
import com.tencent.mm.opensdk.utils.Log
import com.zhusx.core.adapter._BaseRecyclerAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServerRunner
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** Orders and after-sale. */
@RunWith(ShopServerRunner::class)
class OrderTest {

    /**
     * Each test starts signed in as user "2"; shop answers are set per test.
     */
    @Before
    fun signedIn() = user("2")

    /** An after-sale request: the contact is required, and each goods row sends its count, cause and remark. */
    @Test
    fun afterSaleRequestSendsTheRemarkOfItsGoodsRow() {
        // maxApplyCount 2 lets a row's add button raise its count from zero.
        fun goods(code: String, name: String) = """{"goodsCode":"$code","goodsCodeSale":"G$code","goodsNameSale":"$name","isMilk":false,"maxApplyCount":2,"spec":"900g","thumbImgUrl":""}"""
        answer("mmtv2-order/order/d2bOrderRefund/aftersalerelist", """{"orderSn":"SN1","orderStatus":"1","goodsList":[${goods("S1", "Milk Powder")},${goods("S2", "Baby Soap")}]}""")
        answer("mmtv2-order/order/d2bOrderRefund/createMaker", "null")
        // "EXTRA-ID" carries the order number and "123123" carries "1". That "1" comes back in the
        // body as retType, and the choose screen later passes the same value.
        val request = open(OrderAfterSaleRequestActivity::class, Intent().putExtra("EXTRA-ID", "SN1").putExtra("123123", "1"))
        // Rows render after the list answer arrives, so the test waits for the second goods' name
        // before touching the rows.
        await { request.texts().contains("Baby Soap") }
        // The contact is checked before anything else: with all fields empty, the refusal names
        // the contact first.
        request.tap(R.id.tv_titleBar_right)
        assertEquals("请输入联系人", toast())
        request.type(R.id.edit_name, "Kim")
        request.type(R.id.edit_phone, "010")
        // Child 1 is the second goods row (S2). Reading it by index relies on both rows having
        // been laid out.
        val row = request.activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        // Asserting that the view is shown and has height means a click on a hidden or collapsed
        // control fails the test instead of passing unnoticed.
        fun tap(id: Int) = row.findViewById<View>(id).also { assertTrue(it.isShown && it.height > 0) }.performClick()
        // One add tap gives S2 a count of 1, which is sent as wrongNum.
        tap(R.id.iv_add)
        tap(R.id.tv_cause)
        request.tap("客户要求取消")
        // The remark is typed straight into the row's own EditText, because the screen-level type
        // helper targets ids on the screen.
        row.findViewById<EditText>(R.id.edit_cause).setText("box dented")
        request.tap(R.id.tv_titleBar_right)
        val body = sent("mmtv2-order/order/d2bOrderRefund/createMaker")
        assertEquals("SN1 Kim 1", body.getString("orderSubNo") + " " + body.getString("retNextWorkContactsName") + " " + body.getString("retType"))
        val sentGoods = body.getJSONArray("retNextDetailDTOList")
        // Only the row with a count is sent: S1 stayed at zero, so the list has one entry, for S2.
        assertEquals(1, sentGoods.length())
        val one = sentGoods.getJSONObject(0)
        assertEquals("S2 1 客户要求取消 box dented", "${one.getString("specCode")} ${one.getInt("wrongNum")} ${one.getString("refundReason")} ${one.getString("refundRemark")}")
        awaitToast("ok-createMaker")
    }

    /** A damaged-goods cause needs the photos its layout marks required, each named in turn. */
    @Test
    fun afterSaleRequestNeedsThePhotosItsCauseRequires() {
        answer("mmtv2-order/order/d2bOrderRefund/aftersalerelist", """{"orderSn":"SN1","orderStatus":"1","goodsList":[{"goodsCode":"S1","goodsNameSale":"Baby Soap","isMilk":false,"maxApplyCount":2,"spec":"900g","thumbImgUrl":""}]}""")
        val request = open(OrderAfterSaleRequestActivity::class, Intent().putExtra("EXTRA-ID", "SN1").putExtra("123123", "1"))
        await { request.texts().contains("Baby Soap") }
        request.type(R.id.edit_name, "Kim")
        request.type(R.id.edit_phone, "010")
        // The single goods is child 0; its cause picker is opened with a direct click.
        request.activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.tv_cause).performClick()
        // With the damaged-goods cause, saving is refused until photos are added, starting with
        // the waybill photo.
        request.tap("变形/破损")
        request.tap(R.id.tv_titleBar_right)
        assertEquals("请上传快递面单照", toast())
        // As the upload's answer does: the photo goes in after the sample.
        for (id in listOf(R.id.recyclerView1, R.id.recyclerView2)) {
            // With both photo lists filled, the refusal moves on to the unboxing photo. Required
            // photos are therefore checked one at a time, in order.
            @Suppress("UNCHECKED_CAST")
            (request.activity.findViewById<RecyclerView>(id).adapter as _BaseRecyclerAdapter<String>)._addItemToUpdate(1, "http://127.0.0.1:1/p.png")
        }
        request.tap(R.id.tv_titleBar_right)
        assertEquals("请上传包裹开箱照", toast())
    }

    /**
     * A list row template in which only the order number and status vary. Other tests rewrite it
     * by exact substring (the "3600" expiryTime, isShareBuy "0", the empty thumbImgUrl), so those
     * pieces must stay spelled exactly as written here.
     */
    private fun order(sn: String, status: String) = """{"createTime":"2026-01-01 10:00","expiryTime":"3600","tradeMode":"0","goodsList":[{"expiryDate":"2027-01","finalPrice":"99.00",
        "goodsCodeSale":"G1","goodsNameSale":"Milk Powder","specName":"900g","spec":"S1","specQty":"2","thumbImgUrl":"","tradeMode":"0","tradeModeName":"一般贸易"}],"payAmount":"99.00",
        "promotionUsername":"Sam","promotionUserId":"p1","orderSn":"$sn","orderStatus":"$status","earning":"3.00","isShareBuy":"0","promotionUserTypeName":"buyer","promotionUserType":"A",
        "payType":"1","payVoucher":"","orderStatusDisplayName":"st-$status"}"""

    /**
     * Answers the platform list's page with the given rows (total equals the row count) and opens
     * that list.
     */
    private fun orders(vararg rows: String): Screen<OrderListForPlatformActivity> {
        answer("mmtv2-history/old/sys/order/owner-page", """{"pages":1,"total":${rows.size},"pageList":[${rows.joinToString(",")}]}""")
        return open(OrderListForPlatformActivity::class)
    }

    /**
     * The detail for SN1 in a received status, with one parcel SF T123 that matches the order
     * log's first parcel.
     */
    private fun answerDetail() = answer("mmtv2-history/old/sys/order/detail", """{"activityDiscount":"0","tradeMode":"0","bonusDiscount":"0","totalDiscount":"0","closedTime":"","completeTime":"",
        "consignee":"Ann","consigneeMobile":"13800000000","createTime":"2026-01-01 10:00","fullAddress":"1 Road, City","goodsAmount":"198.00","goodsList":[{"categorySnapshot":"","expiryDate":"2027-01",
        "finalPrice":"99.00","goodsCodeSale":"G1","goodsNameSale":"Milk Powder","isMilk":"1","maxApplyCount":"2","qty":"2","spec":"S1","specQty":"2","specName":"900g","thumbImgUrl":""}],"id":"o1",
        "logisticsList":[{"goodsCodeSale":"G1","providerCode":"SF","providerName":"SF Express","qty":"2","thumbImgUrl":"","trackNo":"T123"}],"orderSn":"SN1","orderStatus":"received_by_sys",
        "orderStatusDisplayName":"已收货","payAmount":"198.00","payType":"1","payTime":"2026-01-01 10:05","shippedTime":"2026-01-02","shippingFee":"0","totalTax":"0","transactionNo":"TX1","userRemark":"",
        "earning":"3.00","allowCancelByBusinessUser":"0","promotionUserTypeName":"buyer","promotionUserType":"A","promotionUsername":"Sam","tradeModeName":"一般贸易","payVoucher":"","cancelExpiryTime":""}""")

    /**
     * An order log with two parcels, SF T123 and YTO T456. Screens built from it list both, so
     * tests can find either tracking number.
     */
    private fun answerOrderLog() = answer("mmtv2-history/old/sys/order-log/list", """[{"description":"Shipped","displayName":"已发货","logTime":"2026-01-02 09:00",
        "logisticsSummaryList":[{"providerCode":"SF","providerName":"SF Express","trackNo":"T123"},{"providerCode":"YT","providerName":"YTO","trackNo":"T456"}]}]""")

    /** Order list -> detail -> its logistics -> one parcel's tracking, asked for by company and number. */
    @Test
    fun anOrdersParcelIsTrackedFromItsDetail() {
        answerDetail()
        answerOrderLog()
        answer("mmtv2-history/old/sys/logistics/track-by-number", """[{"content":"Arrived at hub","time":"2026-01-02 12:00"}]""")
        val list = orders(order("SN1", "received_by_sys"))
        list.tap("Milk Powder")
        val detail = list.next(OrderDetailForPlatformActivity::class)
        // The completed-order text comes from the detail's received_by_sys status; waiting for it
        // shows that the detail answer was applied.
        await { detail.texts().contains("订单已完成，期待下次光临") }
        assertTrue(detail.texts().contains("订单已完成，期待下次光临"))
        detail.tap("物流")
        val logistics = detail.next(LogisticsActivity::class)
        logistics.see("YTO")
        // Tapping the SF parcel asks for tracking by that parcel's providerCode and trackNo,
        // matching the log's first entry.
        logistics.tap("SF Express")
        val tracking = logistics.next(LogisticsDetailActivity::class)
        tracking.see("Arrived at hub")
        assertEquals("SF T123", sent("mmtv2-history/old/sys/logistics/track-by-number").let { it.getString("providerCode") + " " + it.getString("trackNo") })
    }

    /** Rebuilt (a rotation) on 待发货, the store's and the platform's order lists still ask for that status. */
    @Test
    fun orderTabsKeepTheirStatusAfterTheScreenIsRebuilt() {
        // Each pair holds a list activity and the page path it asks, so the same rotation check
        // runs on the store list and on the platform list.
        for ((type, path) in listOf(OrderListForStoreActivity::class.java to "mmtv2-history/old/sys/order/micro-store-page",
                OrderListForPlatformActivity::class.java to "mmtv2-history/old/sys/order/owner-page")) {
            answer(path, """{"pages":1,"total":0,"pageList":[]}""")
            // The controller from buildActivity is kept so that recreate() can rebuild this same
            // activity later.
            val screen = Robolectric.buildActivity(type).setup()
            Screen(screen.get(), Intent()).tap("待发货")
            // The tab's request is matched by its body, because other status requests to the same
            // path may already be recorded.
            await { server.requests(path).any { JSONObject(it.body).optString("orderStatus") == "un_shipped" } }
            // before counts the requests so far, so sent(path, before) reads the first request the
            // rebuilt screen makes. That request must still ask for un_shipped.
            val before = server.requests(path).size
            screen.recreate()
            assertEquals("un_shipped", sent(path, before).optString("orderStatus"))
        }
    }

    /** A store order's share card goes to WeChat once its goods image, slow to come, shows on it. */
    @Test
    fun aSharedStoreOrderWaitsForItsGoodsImage() {
        // A real 20×20 PNG, so the app can decode what the image server returns.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 takes a free port; the row below reads it back through images.address.port.
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached pool lets each image request sleep on its own thread without holding up the
            // others.
            executor = Executors.newCachedThreadPool()
            // Each image takes 1.8 s to arrive, so a share card sent before the image is ready
            // would show no drawable.
            createContext("/") { Thread.sleep(1800); it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        // Turns the row into a share-buy order whose thumbnail points at the slow local server.
        // This relies on order() spelling both substrings exactly.
        val row = order("SN5", "un_paid").replace("\"isShareBuy\":\"0\"", "\"isShareBuy\":\"1\"")
            .replace("\"thumbImgUrl\":\"\"", "\"thumbImgUrl\":\"http://127.0.0.1:${images.address.port}/goods.png\"")
        answer("mmtv2-history/old/sys/order/micro-store-page", """{"pages":1,"total":1,"pageList":[$row]}""")
        val list = open(OrderListForStoreActivity::class)
        var imageShown: Boolean? = null
        // The WeChat SDK writes its "sendReq" message through e(), so overriding e() catches the
        // moment the share request goes out; the other levels are ignored.
        Log.setLogImpl(object : ILog {
            override fun v(tag: String, msg: String) {}
            override fun d(tag: String, msg: String) {}
            override fun i(tag: String, msg: String) {}
            override fun w(tag: String, msg: String) {}
            override fun e(tag: String, msg: String) {
                // The share card is taken as the first child of the window's decor view, and its
                // iv_preImage is checked for a drawable at that moment.
                val card = (list.activity.window.decorView as ViewGroup).getChildAt(0)
                if (msg.startsWith("sendReq")) imageShown = card.findViewById<ImageView>(R.id.iv_preImage).drawable != null
            }
        })
        list.tap("分享")
        await { imageShown != null }
        // The log hook and the image server are cleared before the assert, so a failed assert does
        // not leave them running.
        Log.setLogImpl(null)
        images.stop(0)
        assertEquals(true, imageShown)
    }

    /** An unpaid order due in 62 hours counts down from 62 hours. */
    @Test
    fun anUnpaidOrdersCountdownShowsAllItsHours() {
        // The due time is now + 62 h + 30 min. By the time the row is drawn a little of that has
        // passed, so the countdown shows 62 hours and 29 minutes.
        val due = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 62 * 3600_000L + 1_800_000L)
        // The "3600" expiryTime in the template is replaced by this date string.
        orders(order("SN3", "un_paid").replace("\"3600\"", "\"$due\"")).see("62时29分")
    }

    /** An order on its way: receipt is confirmed after the dialog's OK, and its logistics open from the row. */
    @Test
    fun anOrderOnItsWayIsConfirmedReceived() {
        answer("mmtv2-order/d2b/order/d2bOrder/confirmReceipt", "null")
        answerOrderLog()
        val list = orders(order("SN2", "un_received"))
        // Confirming receipt takes the row's button and then the dialog's "OK"; the request
        // carries the row's order number.
        list.tap("确认收货")
        list.tap("OK")
        assertEquals("SN2", sent("mmtv2-order/d2b/order/d2bOrder/confirmReceipt").getString("orderSn"))
        list.tap("查看物流")
        // T456 is the log's second parcel, so the logistics screen lists both parcels, not just
        // the first.
        list.next(LogisticsActivity::class).see("T456")
    }

    /** A received order's review: blank text is refused, the text is sent per goods. */
    @Test
    fun aReviewNeedsTextAndIsSentPerGoods() {
        answer("mmtv2-order/memberOrder/orderGoodsReviews", "null")
        val list = orders(order("SN1", "received_by_sys"))
        list.tap("评价")
        val comment = list.next(OrderCommentActivity::class)
        // Sending an empty review only shows the prompt toast.
        comment.tap(R.id.tv_titleBar_right)
        assertEquals("请输入评价内容", toast())
        comment.type(R.id.edit_message, "Very good")
        comment.tap(R.id.tv_titleBar_right)
        val body = sent("mmtv2-order/memberOrder/orderGoodsReviews")
        // The review goes out per goods: each entry pairs the goods' sale code with the text,
        // while the order number sits at the top level.
        val one = body.getJSONArray("commentSaveDTOList").getJSONObject(0)
        assertEquals("SN1 G1 Very good", body.getString("orderNo") + " " + one.getString("goodsCodeSale") + " " + one.getString("content"))
        awaitToast("ok-orderGoodsReviews")
    }

    /** An unconfirmed order's voucher upload shows the account to pay to and refuses a missing voucher. */
    @Test
    fun theOfflineVoucherUploadShowsTheAccountAndNeedsAVoucher() {
        // The dict value is itself a JSON string (escaped here), holding the bank name and card
        // number that the upload screen shows.
        answer("mmtv2-misc/dict/keyToIdentify", """{"name":"acct","code":"offline_payment_account","value":"{\"bankName\":\"ICBC Melvozo\",\"cardNumber\":\"6222000011112222\"}"}""")
        val list = orders(order("SN3", "un_confirm"))
        list.tap("上传支付凭证")
        val upload = list.next(UploadOfflinePayActivity::class)
        upload.see("6222000011112222")
        upload.see("ICBC Melvozo")
        // Submitting without a voucher image is refused with a toast.
        upload.tap(R.id.tv_titleBar_right)
        assertEquals("请先上传凭证", toast())
    }

    /** Real-name list -> add: a blank name is refused, then the new name and id number are sent. */
    @Test
    fun aRealNameNeedsANameAndIsSent() {
        // One existing real name; the add screen opens from the title bar's right button.
        answer("mmtv2-user/user/shopRealName/page", """{"pages":1,"total":1,"pageList":[{"id":"i1","idCardFront":"","idCardNumber":"110101199001011234","idCardReverse":"","isDefault":"1","isPass":"1","name":"Ann Lee"}]}""")
        answer("mmtv2-user/user/shopRealName/edit", "null")
        val names = open(RealNameAuthActivity::class)
        names.see("Ann Lee")
        names.tap(R.id.tv_titleBar_right)
        val add = names.next(AppendNameAuthActivity::class)
        // A blank name is refused before the id number is checked.
        add.tap(R.id.tv_titleBar_right)
        assertEquals("请输入姓名", toast())
        add.type(R.id.edit_name, "Cat Lee")
        add.type(R.id.edit_identity, "110101199303033456")
        add.tap(R.id.tv_titleBar_right)
        val body = sent("mmtv2-user/user/shopRealName/edit")
        // The new entry is sent with the typed name and id number.
        assertEquals("Cat Lee 110101199303033456", body.getString("name") + " " + body.getString("idCardNumber"))
        awaitToast("ok-edit")
    }

    /** From an order's detail, after-sale lists the order's goods; its first kind goes on to a request of type 1. */
    @Test
    fun afterSaleChoosesGoodsOfTheOrder() {
        // The detail answer is needed because the after-sale entry is reached from the order's
        // detail screen.
        answerDetail()
        // Each goods builder carries "count":0 and an empty "cause", the starting state of a
        // request row.
        fun goods(code: String, name: String) = """{"goodsCode":"C$code","goodsCodeSale":"G$code","goodsNameSale":"$name","isMilk":false,"maxApplyCount":2,"spec":"S$code","specQty":"1","thumbImgUrl":"","count":0,"cause":""}"""
        answer("mmtv2-order/order/d2bOrderRefund/aftersalerelist", """{"orderSn":"SN1","orderStatus":"received_by_sys","goodsList":[${goods("1", "Milk Powder")},${goods("2", "Baby Soap")}]}""")
        val list = orders(order("SN1", "received_by_sys"))
        list.tap("Milk Powder")
        val detail = list.next(OrderDetailForPlatformActivity::class)
        detail.tap("aftersale")
        val choose = detail.next(OrderAfterSaleChooseActivity::class)
        choose.see("Baby Soap")
        // layout_1 is the first after-sale kind. It opens the request with the order number in
        // "EXTRA-ID" and "1" in "123123".
        choose.tap(R.id.layout_1)
        val request = choose.next(OrderAfterSaleRequestActivity::class)
        assertEquals("SN1 1", request.intent.getStringExtra("EXTRA-ID") + " " + request.intent.getStringExtra("123123"))
        // The request screen loads the same aftersalerelist answer, so its goods list shows the
        // second goods.
        await { request.texts().contains("Baby Soap") }
        assertTrue(request.texts().contains("Baby Soap"))
    }

    /** Platform after-sale list -> detail (asked for by bill and order) -> photos; appending logistics needs a company, picked from the list. */
    @Test
    fun platformAfterSaleDetailAndAppendedLogistics() {
        // The list row holds the bill and order numbers that the detail request must carry.
        answer("mmtv2-history/old/sys/orderAfterSale/list", """{"pages":1,"total":1,"pageList":[{"afterSaleStatusCode":"3","afterSaleStatusName":"as-3","billNo":"BN1","billStatus":"3","orderSubNo":"SN1",
            "applyOrigin":"1","retNextDetailVOList":[{"expiryDate":"2027-01","goodsNameSale":"Milk Powder","refundReason":"broken","refundRemark":"box broken","spec":"S1","specCode":"S1","specName":"900g","thumbImgUrl":"","wrongNum":"1"}]}]}""")
        // The detail lists one attachment, which the photo screen opened from tv_images can show.
        answer("mmtv2-history/old/sys/orderAfterSale/detail", """{"afterSaleStatusCode":"10","afterSaleStatusName":"审核中","attachmentList":[{"attachmentName":"p1","attachmentType":"1","path":"http://127.0.0.1:1/p.png"}],
            "billNo":"BN1","billStatus":"10","createTime":"2026-01-03","formatBillStatus":"审核中","formatCreateTime":"2026-01-03 10:00","formatRetType":"退货退款","orderSubNo":"SN1","receptionRemark":"ok",
            "refundRemark":"box broken","refundSum":"99.00","retNextDetailVOList":[],"retNextWorkContactsName":"Kim","retNextWorkTel":"010","retType":"1","returnGoodsAddress":"Warehouse 1",
            "returnGoodsFreight":"0","returnGoodsLogisticsCompany":"SF","returnGoodsLogisticsCompanyName":"SF Express","returnGoodsWaybill":"W1","returnGoodsWaybillPicPath":""}""")
        answer("mmtv2-system3rd/feign/link_doo/logistics/list_all_company", """[{"ordinary":"1","providerCode":"SF","providerName":"SF Express"},{"ordinary":"1","providerCode":"YT","providerName":"YTO"}]""")
        val list = open(OrderAfterSaleForPlatformActivity::class)
        list.tap("详情")
        val detail = list.next(OrderAfterSaleDetailActivity::class)
        // Detail fields arrive with the answer, so the test waits for the contact name before
        // reading the request.
        await { detail.texts().contains("Kim") }
        assertTrue(detail.texts().contains("Kim"))
        val asked = sent("mmtv2-history/old/sys/orderAfterSale/detail")
        assertEquals("BN1 SN1", asked.getString("billNo") + " " + asked.getString("orderSubNo"))
        detail.tap(R.id.tv_images)
        detail.next(OrderAfterSalePhotoActivity::class)
        // The list screen is still open, so its row button for appending a waybill is tapped
        // directly.
        list.tap("回填物流单号")
        val append = list.next(OrderAfterSaleAppendLogisticsActivity::class)
        // Saving without a company is refused, and tapping the name field opens the company list
        // from list_all_company.
        append.tap(R.id.tv_titleBar_right)
        assertEquals("请选择物流公司", toast())
        append.tap(R.id.tv_name)
        append.next(LogisticsCompanyActivity::class).see("YTO")
    }

    /** Coupon select sends the request it is handed and lists the usable coupons above the unusable one. */
    @Test
    fun couponSelectSendsItsRequestAndListsTheUsableCouponsFirst() {
        // A coupon builder in which only the id, usability, name and threshold vary.
        fun coupon(id: String, usable: Boolean, name: String, threshold: String) = """{"amount":"10","bonusValue":"10","type":"CASH","id":"$id","isUsable":$usable,"name":"$name",
            "thresholdValue":"$threshold","useEndTime":"2027-01-31","useStartTime":"2026-12-01","thresholdType":"AMOUNT"}"""
        answer("mmtv2-activity/activity/new/coupon/payCouponList2", """{"availableList":[${coupon("K1", true, "NewUser", "99")},${coupon("K2", true, "FullCut", "199")}],
            "unavailableList":[${coupon("K3", false, "BigOne", "999")}]}""")
        // The "data" extra holds the request JSON the screen sends, so the order number comes back
        // unchanged in the payCouponList2 body.
        val select = open(CouponSelectActivity::class, Intent().putExtra("data", """{"orderSn":"SN77"}"""))
        assertEquals("SN77", sent("mmtv2-activity/activity/new/coupon/payCouponList2").getString("orderSn"))
        select.see("FullCut")
        // Filtering the shown texts to coupon names keeps their screen order: the two usable
        // coupons come first, in answer order. The unusable one is not yet among the rendered
        // rows.
        assertEquals(listOf("NewUser", "FullCut"), select.texts().filter { it in listOf("NewUser", "FullCut", "BigOne") })
        // Scrolling brings the unusable coupon into the rendered rows so its name can be seen.
        select.activity.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(2)
        select.see("BigOne")
    }

    /** A confirmed order is created with the default address; the pay dialog needs a way chosen, then offline pay is confirmed and the success screen opens. */
    @Test
    fun aConfirmedOrderIsPaidOffline() {
        // Answers every call the confirm screen makes before payment: preview, default address,
        // providers, fee, activities, order creation, payment ways and pay confirm.
        answer("mmtv2-goods/d2b/mall/preview", """{"isShareBuy":"0","goodsList":[{"finalPrice":"99.00","expiryDate":"2027-01","goodsAmount":"99.00","goodsCode":"GC1","goodsCodeSale":"G1",
            "goodsNameSale":"Milk Powder","isModifiedPrice":"0","newGoodsAmountWithTax":"99.00","realQty":"1","saleBatchNo":"SB1","spec":"1","specName":"1can","specQty":"1","thumbImgUrl":"","totalTax":"0","tradeMode":"0","wareSeatCode":"W1"}]}""")
        answer("mmtv2-user/shopAddress/getDefault", """{"address":"1 Road","district":"110101","id":"a1","isDefault":"1","municipality":"110100","name":"Ann","phone":"13800000000","province":"110000",
            "provinceName":"北京","municipalityName":"北京市","districtName":"东城区"}""")
        answer("mmtv2-order/d2b/order/d2bOrder/providerCode", """[{"ordinary":"1","providerCode":"SF","providerName":"SF Express"}]""")
        answer("mmtv2-order/d2b/order/d2bOrder/calcOrderFee", """{"activityDiscount":"0","bonusDiscount":"0","expectedReturn":"0","payAmount":"99.00","shippingFee":"0","totalDiscount":"0","totalTax":"0"}""")
        answer("mmtv2-activity/activity/discount/availableActiveList", "[]")
        answer("mmtv2-order/d2b/order/d2bOrder/createOrder", """{"orderSn":"SN9","payAmount":"99.00"}""")
        answer("mmtv2-order/d2b/order/d2bOrder/paymentInfo", """{"askPayUrl":"","transactionNo":"TX9","paymentListVO":[{"alias":"ALIPAY","extraJson":"","id":"p1","name":"支付宝"},{"alias":"OFFLINE","extraJson":"","id":"p2","name":"线下支付"}]}""")
        answer("mmtv2-order/d2b/order/d2bOrder/payConfirm", "null")
        // The "data" extra lists the goods to order, as JSON with code, batch, spec and quantity.
        val confirm = open(ConfirmOrderActivity::class, Intent().putExtra("data", """[{"goodsCode":"G1","saleBatchNo":"SB1","spec":"1","specQty":1}]"""))
        // The address line joins the district name and the street, so waiting for "东城区 1 Road"
        // shows that the default address arrived.
        await { confirm.texts().any { it.contains("东城区 1 Road") } }
        // The default address takes the first provider without asking.
        await { confirm.texts().contains("SF Express") }
        assertEquals("SF Express", confirm.text(R.id.tv_logistics))
        // Paying first creates the order, which carries the default address's street in
        // shippingAddress.
        confirm.tap(R.id.tv_pay)
        assertEquals("1 Road", sent("mmtv2-order/d2b/order/d2bOrder/createOrder").getJSONObject("shippingAddress").getString("address"))
        // The pay dialog opens only after createOrder and paymentInfo answer, so the test waits
        // until its offline option is on screen.
        await { confirm.activity.payDialog?.findViewById<View>(R.id.tv_offlinePay)?.isShown == true }
        // Submitting before a payment way is chosen is refused with a toast.
        confirm.tap(R.id.tv_submit)
        assertEquals("请选择支付方式", toast())
        confirm.tap(R.id.tv_offlinePay)
        confirm.tap(R.id.tv_submit)
        // Offline pay confirms with the created order's number and the way's alias "OFFLINE".
        assertEquals("SN9 OFFLINE", sent("mmtv2-order/d2b/order/d2bOrder/payConfirm").let { it.getString("orderSn") + " " + it.getString("alias") })
        await { confirm.activity.isFinishing }
        // Every activity started by the confirm screen is drained until none is left, and the
        // class names are printed in the assert message if the success screen is missing.
        val started = generateSequence { shadowOf(confirm.activity).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), started.contains(PaySuccessActivity::class.java.name))
    }
}
