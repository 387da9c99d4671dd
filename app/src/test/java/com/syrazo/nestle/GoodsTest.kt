/*
 * Checks the goods screens against replies put into a fresh server directory before each test. It
 * covers the brand and category lists built from skuSearch, the high-profit history after a
 * rebuild, and the goods detail's count dialog, cart request, comments and share card. detail()
 * opens a goods detail whose count must be 2 to 10 and 2 plus a multiple of 3, which the count
 * tests rely on. The private dialog and count helpers act on the latest dialog, so they must run
 * after the dialog they expect has opened.
 */
package com.syrazo.nestle

import android.app.Activity
import android.view.View
import android.content.Intent
import android.widget.EditText
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.goods.BrandGoodsActivity
import com.syrazo.nestle.ui.goods.GoodsCategoryActivity
import com.syrazo.nestle.ui.goods.GoodsCommentListActivity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.goods.HighProfitActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** Goods reached from the home brand row and category grid, and the goods detail. */
@RunWith(ShopServerRunner::class)
class GoodsTest {
    private val server = ShopServer.shared()
    private val cart = "mmtv2-goods/d2b/mall/d2bShoppingCart/addShoppingCart"

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        UserInfoManager.user = LoginEntity("t-1", "003", "ann", "1", null)
        server.put("mmtv2-goods/d2b/mall/skuSearch", ok("""{"pages":1,"total":2,"pageList":[
            {"goodsId":"g1","goodsBatchId":"gb1","goodsName":"能恩奶粉","tradeType":"2","priceRetail":"120","taxes":"9.1","nonBatch":"0"},
            {"goodsId":"g2","goodsBatchId":"gb2","goodsName":"米粉","tradeType":"1","priceRetail":"50","taxes":"0","nonBatch":"1"}]}"""))
        server.put(cart, ok("null"))
        server.put("mmtv2-goods/reviews/pageForGoodsDetail", ok("""{"pages":1,"total":2,"pageList":[
            {"id":"r1","memberName":"买家甲","reviewsContent":"很好","score":5.0},{"id":"r2","memberName":"买家乙","reviewsContent":"不错","score":4.0}]}"""))
    }

    /**
     * Only String extras are passed, each put on the intent before the activity is created and set
     * up.
     */
    private fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /** A goods detail of [goodsType] (1 own goods, 2 shared cross-border goods) buying 2 to 10 in steps of 3. */
    private fun detail(goodsType: String): GoodsDetailActivity {
        server.put("mmtv2-goods/d2b/mall/goodsDetail", ok("""{"goodsId":"g1","goodsBatchId":"gb1","goodsName":"能恩奶粉","goodsType":"$goodsType",
            "status":"1","nonBatch":"0","tradeType":"$goodsType","buyCountLower":2,"buyCountStep":3,"buyCountLimit":10,"inventoryNumber":50,
            "priceUnit":"120","priceRetail":"120","priceTotal":"120","taxes":"0","goodsImages":"a.jpg","goodsDetail":"<p>详情</p>",
            "batchList":[{"batchSn":"B1","expireDate":"2027-05-01","specList":[{"goodsBatchId":"gb1","goodsId":"g1","goodsUnitName":"罐","price":"120","quantity":1}]}],
            "goodsReviewList":[{"id":"r1","memberName":"买家甲","reviewsContent":"很好","score":5.0}]}"""))
        val screen = start(GoodsDetailActivity::class.java, "EXTRA-ID" to "g1", "EXTRA-SUB_ID" to "gb1")
        settle { texts(screen).contains("能恩奶粉") }
        return screen
    }

    /**
     * Returns the decor view so taps and text searches reach every view of the latest dialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Sets the dialog's count field before the tap, so the button validates exactly that text.
     */
    private fun count(value: String, button: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_count).setText(value)
        tap(dialog(), button)
    }

    @Test
    fun brandGoodsListTheBrandsGoodsAndOpenTheirDetail() {
        val brand = """{"brandId":"br1","brandName":"雀巢","appletShowName":"雀巢品牌","descr":"百年品牌"}"""
        val screen = start(BrandGoodsActivity::class.java, "EXTRA-ID" to "br1", "SFSAFAFS" to brand)
        settle { texts(screen).contains("米粉") }
        // The header joins the brand's display name and description with " | ".
        assertTrue(texts(screen), texts(screen).contains("雀巢品牌 | 百年品牌"))
        // The list query carries the brand id taken from the intent.
        assertEquals("br1", JSONObject(server.requests("mmtv2-goods/d2b/mall/skuSearch")[0].body)["brandId"])
        tap(screen, "补货中")
        // The row labelled 补货中 belongs to the second goods, so its detail opens with id g2.
        assertEquals("g2", shadowOf(screen).nextStartedActivity.getStringExtra("EXTRA-ID"))
    }

    @Test
    fun highProfitHistoryStillShowsAfterTheScreenIsRebuilt() {
        server.put("mmtv2-goods/goods/goodsControl/appCanApplyPage", ok("""{"pages":1,"total":0,"pageList":[]}"""))
        server.put("mmtv2-goods/goods/goodsControlApply/appApplyPage", ok("""{"pages":1,"total":2,"pageList":[
            {"id":"h1","goodsId":"hg1","goodsName":"审核奶粉","price":"100","status":"2"},{"id":"h2","goodsId":"hg2","goodsName":"审核米粉","price":"30","status":"2"}]}"""))
        // The screen is rebuilt before any tap, so the history tab is loaded by the recreated
        // screen.
        val high = Robolectric.buildActivity(HighProfitActivity::class.java).setup().recreate().get()
        tap(high, "审核中")
        settle { find(high, "审核米粉") != null }
    }

    @Test
    fun categoryGoodsAreSortedBySalesThenPrice() {
        val screen = start(GoodsCategoryActivity::class.java, "EXTRA-ID" to "c3", Intent.EXTRA_TITLE to "一段")
        settle { texts(screen).contains("米粉") }
        // Each pair is a tab to tap and the number of skuSearch requests expected after it; the
        // first load made one.
        for ((sort, sent) in listOf("销量" to 2, "销量" to 3, "价格" to 4)) {
            tap(screen, sort)
            settle { server.requests("mmtv2-goods/d2b/mall/skuSearch").size == sent }
        }
        val sorts = server.requests("mmtv2-goods/d2b/mall/skuSearch").map { JSONObject(it.body).let { q -> q.getString("categoryId3") + q.optString("sortType") } }
        // Each entry joins category id c3 with sortType: the first load sends 1, the first 销量 tap
        // 4, the second 销量 tap 3, and 价格 6.
        assertEquals(listOf("c31", "c34", "c33", "c36"), sorts)
    }

    @Test
    fun goodsAreAddedToTheCartAndTheirCommentsListed() {
        val screen = detail("1")
        tap(screen, "添加")
        // A count of 5 is allowed: it is at least 2 and equals 2 + 3.
        count("5", "加入购物车")
        settle { ShadowToast.getTextOfLatestToast() == "加入购物车成功" }
        val sent = JSONObject(server.requests(cart)[0].body).getJSONArray("itemList").getJSONObject(0)
        // The cart item carries the count and both ids of the detail's goods.
        assertEquals("5 g1 gb1", "${sent["buyCount"]} ${sent["d2bGoodsId"]} ${sent["goodsBatchId"]}")
        screen.findViewById<View>(R.id.tv_commentMore).performClick()
        val comments = Robolectric.buildActivity(GoodsCommentListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        settle { texts(comments).contains("买家甲 | 很好 | 买家乙 | 不错") }
    }

    @Test
    fun countsOutsideTheLowerLimitAndStepAreRefused() {
        val screen = detail("1")
        tap(screen, "添加")
        for ((value, message) in listOf("0" to "请选择商品数量", "1" to "不能低于最低购买数量:2",
                "11" to "不能高于最大购买数量:10", "6" to "最低购买2，按照3的倍数累加")) {
            count(value, "加入购物车")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        val field = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_count)
        field.setText("8")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_add).performClick()
        // From 8 the next step would be 11, over the limit, so the add button leaves the count at
        // 8.
        assertEquals("8", field.text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_del).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_del).performClick()
        // Each minus steps down by 3: 8 to 5, then 5 to 2.
        assertEquals("2", field.text.toString())
        // None of the refused counts sends a cart request.
        assertTrue(server.requests(cart).isEmpty())
    }

    @Test
    fun sharingAsksNoCountAndShowsTheShareCard() {
        server.put("mmtv2-goods/goods/getAppGoodsShareInfo", ok("""{"goodsId":"g1","goodsBatchId":"gb1","goodsName":"能恩奶粉","finalTotalPriceUnit":"129.10"}"""))
        val screen = detail("2")
        val share = screen.findViewById<View>(R.id.layout_share)
        val at = IntArray(2).also { share.getLocationInWindow(it) }
        // The share row's bottom edge must lie within the window's height, so the row can be
        // tapped on screen.
        assertTrue("share row ends at ${at[1] + share.height}, below the window", at[1] + share.height <= share.rootView.height)
        tap(share)
        // Sharing hides the count field, so no count is asked for.
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.edit_count).isShown)
        tap(dialog(), "确认分享")
        settle { texts(dialog()).contains("129.10") }
        val sent = JSONObject(server.requests("mmtv2-goods/goods/getAppGoodsShareInfo")[0].body)
        // With no count entered, the request carries buyCount 2, the lower limit, and shareType 2
        // for this goodsType 2 detail.
        assertEquals("2 2", "${sent["buyCount"]} ${sent["shareType"]}")
    }
}
