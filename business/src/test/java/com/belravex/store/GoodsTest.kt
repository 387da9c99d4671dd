package com.belravex.store

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.belravex.store.ui.goods.MaterialFilterActivity
import com.belravex.store.ui.goods.MaterialTabActivity
import com.belravex.store.ui.goods.StoreGoodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner

/** B4: goods, brands and materials. */
@RunWith(ShopServerRunner::class)
class GoodsTest {

    @Before
    fun signedIn() = user("2")

    /** The brand filter lists the brands under their initials beside the side bar; a tapped brand opens its page. */
    @Test
    fun materialFilterOpensThePageOfTheTappedBrand() {
        answer("mmtv2-goods/d2b/mall/getAppBrandList", """{"pages":1,"total":3,"pageList":[{"goodsBrandCode":"B1","goodsBrandName":"BrandOne","anotherName":"b1","englishName":"One"},
            {"goodsBrandCode":"B2","goodsBrandName":"BrandTwo","anotherName":"","englishName":"two"},{"goodsBrandCode":"B3","goodsBrandName":"3M","anotherName":"b3","englishName":"3M"}]}""")
        answer("mmtv2-misc/article/getMaterialArticleList", """{"pages":1,"total":0,"pageList":[]}""")
        val tab = open(MaterialTabActivity::class)
        await { tab.activity.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        tab.tap(R.id.tv_filter)
        val filter = tab.next(MaterialFilterActivity::class)
        filter.view(R.id.waveSideBar)
        assertEquals(listOf("O", "b1", "T", "BrandTwo", "3", "b3"), filter.texts().filter { it != "搜索" }.take(6))
        filter.tap("BrandTwo")
        filter.backTo(tab)
        assertEquals(2, tab.activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    /** Store goods: 批量 swaps the tool bars; 全部 then 下架 takes every listed goods off the shelf. */
    @Test
    fun batchModeTakesTheCheckedGoodsOffTheShelf() {
        fun goods(code: String, name: String) = """{"goodsCodeSale":"$code","goodsNameSale":"$name","goodsSalePictureUrl":"","id":"$code","profit":"5.00","saleNumber":"1",
            "salePrice":"9.00","taxes":"0.00","isOnShelf":true,"isRecommend":false,"isChangePrice":false,"platformPrice":"1","tradeType":"0","controlIsSale":"1"}"""
        answer("mmtv2-goods/vStore/goodsListForVStore", """{"pageList":[${goods("G1", "奶粉一号")},${goods("G2", "尿布二号")}],"pages":1,"total":2}""")
        answer("mmtv2-goods/vStore/shelfOff", "null")
        val store = open(StoreGoodsActivity::class)
        await { store.texts().contains("尿布二号") }
        val bar = store.activity.findViewById<View>(R.id.layout_edit)
        assertFalse(bar.isShown)
        store.tap(R.id.tv_batch)
        store.tap(R.id.tv_all)
        bar.findViewById<View>(R.id.tv_down).also { assertTrue(it.isShown && it.height > 0) }.performClick()
        assertEquals("""["G1","G2"]""", sent("mmtv2-goods/vStore/shelfOff").getJSONArray("goodsCodeSaleList").toString())
        awaitToast("ok-shelfOff")
        store.tap(R.id.tv_return)
        assertTrue(store.view(R.id.tv_batch).isShown)
    }
}
