/*
 * Drives the store goods screens against the shared test server: each test puts canned JSON
 * answers for the category, brand, search and price-edit paths, starts a screen through
 * Robolectric, taps what a user sees and then reads back the request bodies the screen sent. The
 * price dialog is reached from several screens and is filled by changePrice, which works on the
 * latest shown dialog. batchChange runs the filter-change flow end to end and returns the first
 * edit body, so its callers only assert on fields. Answers are put before the screen that asks for
 * them starts.
 */
package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.syrazo.nestle.ui.goods.BatchChangePriceActivity
import com.syrazo.nestle.ui.goods.GoodsSelectActivity
import com.syrazo.nestle.ui.goods.GoodsSetActivity
import com.syrazo.nestle.ui.goods.GoodsSourceActivity
import com.syrazo.nestle.ui.goods.StoreGoodsActivity
import com.syrazo.nestle.ui.goods.StoreGoodsHistoryActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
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

/** The store's goods (微店商品, started by the store tab), their prices, history and selection. */
@RunWith(ShopServerRunner::class)
class StoreGoodsTest {
    private val server = ShopServer.shared()
    /**
     * The price-edit path; every price change checked here, single, whole or by filter, is read
     * from its requests.
     */
    private val edit = "mmtv2-goods/goods/store/goodsPriceShop/edit"

    @Before
    fun data() {
        // Each test points the server at a new temporary folder; unlike reset() in Steps, no user
        // is stored here.
        server.use(Files.createTempDirectory("shop").toFile())
        // Two top-level categories, the first with one child c11, feed both the tab row on the
        // goods screen and the category choices in the batch screen.
        server.put("mmtv2-goods/d2b/mall/getAppCategoryList", ok("""[{"appletShowName":"奶粉","categoryId":"c1","level":"1","pid":"0",
            "child":[{"appletShowName":"婴儿奶粉","categoryId":"c11","level":"2","pid":"c1"}]},
            {"appletShowName":"辅食","categoryId":"c2","level":"1","pid":"0","child":[]}]"""))
        // The screens show appletShowName, not brandName, as the asserted "雀巢品牌" and "惠氏品牌" show.
        server.put("mmtv2-goods/d2b/mall/getAppBrandList", ok("""[{"brandId":"br1","brandName":"雀巢","appletShowName":"雀巢品牌"},
            {"brandId":"br2","brandName":"惠氏","appletShowName":"惠氏品牌"}]"""))
        // g1 and g2 differ in goodsType and nonBatch; the selection tests below expect 全选 to pick
        // g1 and leave g2 out.
        server.put("mmtv2-goods/d2b/mall/skuSearch", ok("""{"pages":1,"total":2,"pageList":[
            {"goodsId":"g1","goodsBatchId":"gb1","goodsName":"能恩奶粉","goodsType":"2","price":"100","taxes":"9.1","profit":"8","nonBatch":"0"},
            {"goodsId":"g2","goodsBatchId":"gb2","goodsName":"米粉","goodsType":"1","price":"50","taxes":"0","profit":"0","nonBatch":"1"}]}"""))
        // The edit answer carries null data; the flows only need a success to go on to their
        // success message or result.
        server.put(edit, ok("null"))
    }

    /**
     * Starts the goods screen with a plain intent and waits, up to the settle limit, until g1's
     * name is shown, so later taps find loaded rows.
     */
    private fun storeGoods(): StoreGoodsActivity {
        val screen = Robolectric.buildActivity(StoreGoodsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), StoreGoodsActivity::class.java)).setup().get()
        settle { texts(screen).contains("能恩奶粉") }
        return screen
    }

    /**
     * Fills the latest dialog's value field and taps its 确定; tap waits until that button is shown
     * with a size, then runs the main looper for 600 ms so the click's work proceeds.
     */
    private fun changePrice(value: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_value).setText(value)
        tap(dialog.window!!.decorView, "确定")
    }

    @Test
    fun goodsAreFilteredByTabAndBrandAndOnePriceIsChanged() {
        val screen = storeGoods()
        assertTrue(texts(screen), texts(screen).contains("全部商品 | 奶粉 | 辅食"))
        assertTrue(texts(screen), texts(screen).contains("全部 | 雀巢品牌 | 惠氏品牌"))
        // Price 100 plus taxes 9.1 gives the shown 109.10, with the taxes formatted to two places
        // as 9.10 and the profit 8 shown as ¥8.
        assertTrue(texts(screen), texts(screen).contains("能恩奶粉 | 税金:¥9.10起 | 税前:¥100起 | ¥ | 109.10 | 收益  | ¥8"))
        tap(screen, "奶粉")
        tap(screen, "惠氏品牌")
        // Waits for a search that carries br2, since the search from the category tap may still be
        // the last one until the brand tap's request arrives.
        settle { server.requests("mmtv2-goods/d2b/mall/skuSearch").last().body.contains("br2") }
        val query = JSONObject(server.requests("mmtv2-goods/d2b/mall/skuSearch").last().body)
        // Both filters go into one search: the category tab sets categoryId1 to c1 and the brand
        // tab sets brandId to br2.
        assertEquals("c1/br2", query.getString("categoryId1") + "/" + query.getString("brandId"))

        // A row's own 改价 changes that one goods: allSelected false, goodsIds holding only g1, and
        // priceType 2 when no unit is picked in the dialog.
        tap(screen, "改价")
        changePrice("5")
        settle { server.requests(edit).isNotEmpty() }
        val sent = JSONObject(server.requests(edit)[0].body)
        assertEquals("""false ["g1"] 2 5""", "${sent["allSelected"]} ${sent["goodsIds"]} ${sent["priceType"]} ${sent["priceValue"]}")
        // Success here is read from the latest dialog's text, not from a toast.
        settle { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("改价成功") }
    }

    @Test
    fun allPricesChangeOnlyForSelectableGoodsAndAnEmptyValueIsRefused() {
        val screen = storeGoods()
        // Confirming in batch mode with nothing selected is refused with a toast before any dialog
        // shows.
        tap(screen, "批量改价")
        tap(screen, "确认改价")
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        tap(screen, "全选")
        Thread.sleep(500) // the buttons take one tap per half second
        tap(screen, "确认改价")
        changePrice("")
        // An empty value is refused with a toast; the following taps keep working on the latest
        // dialog.
        assertEquals("请输入", ShadowToast.getTextOfLatestToast())
        // 按金额 switches the unit: the sent priceType becomes 1, against 2 without it.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "按金额")
        changePrice("3")
        settle { server.requests(edit).isNotEmpty() }
        val sent = JSONObject(server.requests(edit)[0].body)
        // With 全选, allSelected is true yet goodsIds still lists g1 alone, and the search filter is
        // sent along as searchDTO.
        assertEquals("""true ["g1"] 1 3""", "${sent["allSelected"]} ${sent["goodsIds"]} ${sent["priceType"]} ${sent["priceValue"]}")
        assertEquals("2", sent.getJSONObject("searchDTO").getString("goodsType"))
    }

    @Test
    fun historyShowsEachChangeInItsUnit() {
        server.put("mmtv2-goods/goods/store/goodsPriceShop/page", ok("""{"pages":1,"total":2,"pageList":[
            {"createTime":"2026-12-01","goodsId":"g1","goodsName":"能恩奶粉","priceType":"1","priceValue":"5","status":"1"},
            {"createTime":"2026-12-02","goodsId":"g2","goodsName":"米粉","priceType":"2","priceValue":"10","status":"0"}]}"""))
        val screen = storeGoods()
        tap(screen, "改价记录")
        // The history screen is built from the intent the goods screen started, as the host would
        // start it.
        val history = Robolectric.buildActivity(StoreGoodsHistoryActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        settle { texts(history).contains("米粉") }
        // Each row reads status 1 as 生效中 and 0 as 已失效; priceType 1 shows as an amount in 元 and 2
        // as a percentage, so 5 and 10 become 5元 and 10%.
        assertTrue(texts(history), texts(history).contains("生效中 | 修改时间：2026-12-01 | 能恩奶粉 | g1 | 加价金额设置为5元"))
        assertTrue(texts(history), texts(history).contains("已失效 | 修改时间：2026-12-02 | 米粉 | g2 | 加价比例设置为10%"))
    }

    /** 筛选改价 with the given choices tapped in turn, then a change of 8: what is sent. */
    private fun batchChange(vararg choices: String): JSONObject {
        val screen = storeGoods()
        tap(screen, "筛选改价")
        val batch = Robolectric.buildActivity(BatchChangePriceActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The batch screen first shows a notice dialog that is dismissed with 我知道了 before its
        // filters are tapped.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "我知道了")
        // Waits for the brand choices so the brand taps among choices find their text.
        settle { texts(batch).contains("惠氏品牌") }
        choices.forEach { tap(batch, it) }
        tap(batch, "确定")
        changePrice("8")
        // A successful change finishes the batch screen with RESULT_OK, which is also the sign
        // that the edit was sent.
        settle { shadowOf(batch).resultCode == Activity.RESULT_OK }
        // Reads the first edit request recorded since this test's data() ran.
        return JSONObject(server.requests(edit)[0].body)
    }

    @Test
    fun batchChangeByFilterSendsTheChosenCategoryAndBrand() {
        // Category c1, its child c11 and brand br2 are sent as categoryId1, categoryId2 and
        // brandId, with the default unit's priceType 2 and the typed 8.
        val sent = batchChange("奶粉", "婴儿奶粉", "惠氏品牌")
        assertEquals("c1 c11 br2 2 8", "${sent["categoryId1"]} ${sent["categoryId2"]} ${sent["brandId"]} ${sent["priceType"]} ${sent["priceValue"]}")
    }

    @Test
    fun anotherTopCategoryDropsTheEarlierSubCategory() {
        val sent = batchChange("奶粉", "婴儿奶粉", "辅食")
        // opt gives null for a missing key and JSONObject.NULL prints as null, so "c2 null" holds
        // whether the earlier c11 is left out or sent as JSON null.
        assertEquals("c2 null", "${sent["categoryId1"]} ${sent.opt("categoryId2")}")
    }

    @Test
    fun goodsSelectReturnsTheCheckedGoodsOnly() {
        // The select screen is started with no extras and reads the same skuSearch answer.
        val select = Robolectric.buildActivity(GoodsSelectActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GoodsSelectActivity::class.java)).setup().get()
        settle { texts(select).contains("米粉") }
        tap(select, "确定")
        // Confirming with nothing checked is refused with a toast and leaves the screen open.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        tap(select, "全选")
        tap(select, "确定")
        assertTrue(select.isFinishing)
        // The checked goods come back as a JSON string under the "SFSAFAFS" extra; it must name g1
        // and not g2.
        val result = shadowOf(select).resultIntent.getStringExtra("SFSAFAFS")!!
        assertTrue(result, result.contains("\"goodsId\":\"g1\"") && !result.contains("\"goodsId\":\"g2\""))
    }

    @Test
    fun aGoodsSetAndAnOrderLinesSourceAreShown() {
        server.put("mmtv2-goods/d2b/mall/getMallGroup", ok("""{"groupId":"grp1","groupImage":"","showName":"新品专区"}"""))
        // The group id goes in under "EXTRA-ID" and the title under EXTRA_TITLE; the assertion
        // below checks that the id reaches the search as groupId.
        val set = Robolectric.buildActivity(GoodsSetActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GoodsSetActivity::class.java)
            .putExtra("EXTRA-ID", "grp1").putExtra(Intent.EXTRA_TITLE, "新品专区")).setup().get()
        settle { texts(set).contains("米粉") }
        assertEquals("grp1", JSONObject(server.requests("mmtv2-goods/d2b/mall/skuSearch")[0].body)["groupId"])

        server.put("mmtv2-goods/goods/getOrderBatch", ok("""{"batchSn":"BS1","customsName":"上海海关","declareCustomsSn":"DC-7","goodsName":"能恩奶粉"}"""))
        // "JASJFSALFJSA" carries the batch number and "ASDFASDFASF" the count; the request sends
        // them as batchSn and quantity, BS1 and 2.
        val source = Robolectric.buildActivity(GoodsSourceActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GoodsSourceActivity::class.java)
            .putExtra("JASJFSALFJSA", "BS1").putExtra("ASDFASDFASF", "2")).setup().get()
        // The goods name, customs name and declaration number are shown next to each other in
        // screen order.
        settle { texts(source).contains("能恩奶粉 | 上海海关 | DC-7") }
        assertEquals("BS1 2", JSONObject(server.requests("mmtv2-goods/goods/getOrderBatch")[0].body).let { "${it["batchSn"]} ${it["quantity"]}" })
    }
}
