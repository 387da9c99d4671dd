/*
 * Builds the materials screen and the per-goods materials screen against replies set in data(). It
 * then taps through the category tabs, the brand filter dialog, the search box, download and
 * share. It checks both the texts shown and the JSON bodies the server recorded. data() sets the
 * category, brand, list, download and share replies, and it writes five small PNG images under img
 * in the server's data directory for the rows' image URLs. Each test waits with settle for the
 * expected text before tapping, because replies arrive after the screen is set up.
 */
package com.syrazo.nestle

import android.content.Intent
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.ui.goods.GoodsMaterialActivity
import com.syrazo.nestle.ui.goods.MaterialActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

/** Materials (首页 素材), their filters, download and share. */
@RunWith(ShopServerRunner::class)
class MaterialTest {
    private val server = ShopServer.shared()
    /**
     * This path is used both to set the list reply and to read back the list requests the screen
     * made.
     */
    private val list = "mmtv2-misc/article/getMaterialArticleList"
    /**
     * Set in data() before each test. The QR code test reuses it as the code image.
     */
    private lateinit var png: ByteArrayOutputStream

    /** A material row; images are served by the server stand-in as img/NAME.png. */
    private fun item(id: String, title: String, images: List<String>, more: String = "") =
        """{"id":"$id","articleTitle":"$title","fileType":"1","imageList":[${images.joinToString(",") { "\"${server.url()}img/$it.png\"" }}],
            "retailGoodsId":"g1","goodsBatchId":"gb1","goodsName":"能恩奶粉","tradeType":"2","downloadTimes":3,"isShowQrCode":0$more}"""

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        server.put("mmtv2-misc/articleCategory/getMaterialCategoryList", ok("""[{"categoryName":"产品图","id":"c1"},{"categoryName":"活动海报","id":"c2"}]"""))
        server.put("mmtv2-misc/article/getMaterialArticleBrandList", ok("""[{"brandId":"br1","brandName":"雀巢","id":"1"},{"brandId":"br2","brandName":"惠氏","id":"2"}]"""))
        // m1's keyWord 奶粉,新品 is expected on screen as 奶粉，新品, with a full-width comma.
        server.put(list, ok("""{"pages":1,"total":2,"pageList":[${item("m1", "新品上市", listOf("a"), ""","keyWord":"奶粉,新品"""")},
            {"id":"m2","articleTitle":"育儿视频","fileType":"2","videoUrl":"","imageList":[],"retailGoodsId":"0","downloadTimes":0,"isShowQrCode":0}]}"""))
        server.put("mmtv2-misc/article/downLoadArticle", ok("null"))
        server.put("mmtv2-misc/article/shareArticle", ok("null"))
        // A 20 by 20 bitmap compressed to PNG gives real image bytes both for the row images and
        // for the QR code.
        png = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(server.data(), "img").mkdirs()
        // Each image is written as NAME.png.json so that it matches the img/NAME.png URLs that
        // item builds.
        for (name in listOf("a", "b", "c", "d", "e")) File(server.data(), "img/$name.png.json").writeBytes(png.toByteArray())
    }

    /**
     * The screen is returned only once shows appears, by default m1's title.
     */
    private fun materials(shows: String = "新品上市"): MaterialActivity {
        val screen = Robolectric.buildActivity(MaterialActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MaterialActivity::class.java)).setup().get()
        settle { texts(screen).contains(shows) }
        return screen
    }

    /**
     * The decor view of the most recently shown dialog. It throws if no dialog has been shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun materialsAreFilteredSearchedDownloadedAndShared() {
        val screen = materials()
        assertTrue(texts(screen), texts(screen).contains("全部素材 | 产品图 | 活动海报 | 新品上市"))
        assertTrue(texts(screen), texts(screen).contains("奶粉，新品 | 能恩奶粉 | 下载次数：3 | 已下载 | 下载 | 分享"))
        // The choices made here are category c2, brand br2 from the filter dialog, and the keyword
        // 奶粉. The last list request must carry all three.
        tap(screen, "活动海报")
        tap(screen.findViewById(R.id.iv_more))
        tap(dialog(), "惠氏")
        tap(dialog(), "确定")
        screen.findViewById<android.widget.EditText>(R.id.edit_query).setText("奶粉")
        tap(screen, "搜索")
        // Earlier list requests were sent before the keyword was typed, so the wait is for one
        // whose body holds it.
        settle { server.requests(list).last().body.contains("奶粉") }
        val query = JSONObject(server.requests(list).last().body)
        assertEquals("""["c2"] ["br2"] 奶粉""", "${query["categoryIdList"]} ${query["brandIdList"]} ${query["key"]}")

        tap(screen, "下载")
        // Downloading m1 ends in a dialog whose only text is 确定.
        settle { texts(dialog()) == "确定" }
        // fileType 1 is reported as articleType IMAGE.
        assertEquals("IMAGE m1", JSONObject(server.requests("mmtv2-misc/article/downLoadArticle")[0].body).let { "${it["articleType"]} ${it["articleId"]}" })
        tap(dialog(), "确定")
        tap(screen, "分享")
        tap(dialog(), "微信好友")
        // Sharing through 微信好友 reports articleId m1.
        assertEquals("m1", JSONObject(server.requests("mmtv2-misc/article/shareArticle")[0].body)["articleId"])
    }

    @Test
    fun aLongImageGridFoldsAndAChannelCodeDownloadAsksTheCodeAndCounts() {
        // This row has five images and a QR code. accessTimes 5 and accessNumberTimes 9 are the
        // counts shown after the download.
        server.put(list, ok("""{"pages":1,"total":1,"pageList":[${item("m1", "五图", listOf("a", "b", "c", "d", "e"),
            ""","isShowQrCode":1,"qrCodeSize":"12","qrCodeRightSide":"2","qrCodeBottomSide":"2","accessTimes":"5","accessNumberTimes":"9"""")}]}"""))
        // The QR code is the test PNG encoded as Base64 with NO_WRAP, so the string has no line
        // breaks.
        server.put("mmtv2-misc/article/getShareQrCode", ok("{\"qrCode\":\"${android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP)}\"}"))
        val screen = materials("五图")
        // The lambda looks the grid up again on each call, so the second check reads the grid as
        // it stands after the tap.
        val grid = { screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView) }
        // Five images fold to three cells. Tapping +2 shows all five.
        assertEquals(3, grid().adapter!!.itemCount)
        tap(screen, "+2")
        assertEquals(5, grid().adapter!!.itemCount)

        tap(screen, "下载")
        // Downloading raises downloadTimes from 3 to 4 on the row.
        settle { texts(screen).contains("下载次数：4     访问人数：5     访问次数：9") }
        val sent = JSONObject(server.requests("mmtv2-misc/article/getShareQrCode")[0].body)
        // goodsId is taken from the row's retailGoodsId g1, and qrCodeSize 12 from the row.
        assertEquals("m1 12 g1", "${sent["articleId"]} ${sent["qrCodeSize"]} ${sent["goodsId"]}")
    }

    @Test
    fun aVideoWithoutAddressIsCountedAndToldSo() {
        // videoUrl is empty, which is the case this test checks.
        server.put(list, ok("""{"pages":1,"total":1,"pageList":[{"id":"m2","articleTitle":"育儿视频","fileType":"2","videoUrl":"",
            "imageList":[],"retailGoodsId":"0","downloadTimes":0,"isShowQrCode":0}]}"""))
        val screen = materials("育儿视频")
        tap(screen, "下载")
        assertEquals("视频地址不存在", ShadowToast.getTextOfLatestToast())
        // Even without an address the download is counted, 0 becomes 1, and the row shows 已下载.
        assertTrue(texts(screen), texts(screen).contains("育儿视频 | 下载次数：1 | 已下载"))
    }

    @Test
    fun aGoodsMaterialsAreAskedForThatGoods() {
        val screen = Robolectric.buildActivity(GoodsMaterialActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GoodsMaterialActivity::class.java).putExtra("EXTRA-ID", "g1")).setup().get()
        settle { texts(screen).contains("新品上市") }
        assertEquals("g1", JSONObject(server.requests(list)[0].body)["goodsId"])
    }
}
