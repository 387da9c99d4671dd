/*
 * Robolectric tests that drive the goods, brand, material, search, price-change, one-key-store and
 * coupon screens against a stubbed shop server. Each test registers JSON answers for the paths a
 * screen will call before opening it, because many screens request data as soon as they open. A
 * test then taps or types and checks the request body recorded for a path or the texts now shown.
 * server.requests(path) lists the requests made to a path in order, so a count taken before an
 * action lets a later check skip the older ones.
 */
package com.belravex.store

import android.app.Activity
import android.view.View
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.active.CouponActivity
import com.belravex.store.ui.goods.AKeyStoreActivity
import com.belravex.store.ui.goods.AKeyStoreHistoryActivity
import com.belravex.store.ui.goods.BrandActivity
import com.belravex.store.ui.goods.BrandDetailActivity
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.ChangePriceActivity
import com.belravex.store.ui.goods.CurrencyGoodsActivity
import com.belravex.store.ui.goods.GoodsCommentActivity
import com.belravex.store.ui.goods.GoodsControlActivity
import com.belravex.store.ui.goods.GoodsControlDetailActivity
import com.belravex.store.ui.goods.GoodsForCouponActivity
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.ui.goods.GoodsSearchResultActivity
import com.belravex.store.ui.goods.MaterialFilterActivity
import com.belravex.store.ui.goods.MaterialTabActivity
import com.belravex.store.ui.goods.NewGoodsActivity
import com.belravex.store.ui.goods.SearchGoodsActivity
import com.belravex.store.ui.goods.StoreGoodsActivity
import com.belravex.store.ui.goods.TrainListActivity
import com.belravex.store.ui.goods.TrainSearchActivity
import com.belravex.store.ui.main.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import shopserver.ShopServerRunner

/** Waits until the view [id] of this screen shows with a size (it shows once the screen's answer came). */
private fun Screen<*>.awaitShown(id: Int) = await { activity.findViewById<android.view.View>(id)?.let { it.isShown && it.height > 0 } == true }

/** Goods, brands and materials. */
@RunWith(ShopServerRunner::class)
class GoodsTest {

    /**
     * Runs before every test, so each test starts with the same user set up by user("2").
     */
    @Before
    fun signedIn() = user("2")

    /** The brand filter lists the brands under their initials beside the side bar; a tapped brand opens its page. */
    @Test
    fun materialFilterOpensThePageOfTheTappedBrand() {
        // Three brands: one with an alias, one with an empty alias, and one whose name starts with
        // a digit. Together they give the filter screen each kind of index row checked below.
        answer("mmtv2-goods/d2b/mall/getAppBrandList", """{"pages":1,"total":3,"pageList":[{"goodsBrandCode":"B1","goodsBrandName":"BrandOne","anotherName":"b1","englishName":"One"},
            {"goodsBrandCode":"B2","goodsBrandName":"BrandTwo","anotherName":"","englishName":"two"},{"goodsBrandCode":"B3","goodsBrandName":"3M","anotherName":"b3","englishName":"3M"}]}""")
        // An empty material list lets the tab screen finish loading with no content.
        answer("mmtv2-misc/article/getMaterialArticleList", """{"pages":1,"total":0,"pageList":[]}""")
        val tab = open(MaterialTabActivity::class)
        // Waits for the pager adapter before tapping the filter, so the tab screen has finished
        // its first setup.
        await { tab.activity.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        tab.tap(R.id.tv_filter)
        val filter = tab.next(MaterialFilterActivity::class)
        filter.view(R.id.waveSideBar)
        // The expected order pairs a header with each brand. The upper-cased initial of
        // englishName comes first, then the alias. BrandTwo shows its goodsBrandName because its
        // alias is empty, and 3M sits under # because its name starts with a digit. The search
        // hint is filtered out, and only the first six texts are compared.
        assertEquals(listOf("O", "b1", "T", "BrandTwo", "#", "b3"), filter.texts().filter { it != "搜索" }.take(6))
        // The key is typed in lower case, so the search has to match BrandTwo regardless of case
        // before the brand row is tapped.
        filter.type(R.id.edit_search, "brandtwo")
        (filter.view(R.id.edit_search) as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A password transformation would hide the typed key, so the box must stay a plain text
        // field.
        assertFalse((filter.view(R.id.edit_search) as EditText).transformationMethod is PasswordTransformationMethod)
        // Tapping a brand closes the filter, and backTo expects the tab screen to be in front
        // again.
        filter.tap("BrandTwo")
        filter.backTo(tab)
        // Index 2 is the page the tab screen selects for BrandTwo, the second brand in the
        // answered list.
        assertEquals(2, tab.activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    /** Store goods: 批量 swaps the tool bars; 全部 then 下架 takes every listed goods off the shelf. */
    @Test
    fun batchModeTakesTheCheckedGoodsOffTheShelf() {
        // Builds one on-shelf store goods row. Only the code and name vary, so the batch action
        // can be checked against both codes.
        fun goods(code: String, name: String) = """{"goodsCodeSale":"$code","goodsNameSale":"$name","goodsSalePictureUrl":"","id":"$code","profit":"5.00","saleNumber":"1",
            "salePrice":"9.00","taxes":"0.00","isOnShelf":true,"isRecommend":false,"isChangePrice":false,"platformPrice":"1","tradeType":"0","controlIsSale":"1"}"""
        // Two rows are answered so that 全部 has more than one goods to check.
        answer("mmtv2-goods/vStore/goodsListForVStore", """{"pageList":[${goods("G1", "奶粉一号")},${goods("G2", "尿布二号")}],"pages":1,"total":2}""")
        answer("mmtv2-goods/vStore/shelfOff", "null")
        val store = open(StoreGoodsActivity::class)
        await { store.texts().contains("尿布二号") }
        val bar = store.activity.findViewById<View>(R.id.layout_edit)
        // The edit bar stays hidden until batch mode is entered with 批量.
        assertFalse(bar.isShown)
        store.tap(R.id.tv_batch)
        store.tap(R.id.tv_all)
        // 下架 is required to be shown and laid out with a height before the click, because
        // performClick would also fire on a hidden view.
        bar.findViewById<View>(R.id.tv_down).also { assertTrue(it.isShown && it.height > 0) }.performClick()
        // Selecting all sends both codes as one array in list order, G1 then G2.
        assertEquals("""["G1","G2"]""", sent("mmtv2-goods/vStore/shelfOff").getJSONArray("goodsCodeSaleList").toString())
        // Waits for the toast that follows the completed shelf-off request.
        awaitToast("ok-shelfOff")
        // Leaving batch mode through tv_return brings the 批量 button back.
        store.tap(R.id.tv_return)
        assertTrue(store.view(R.id.tv_batch).isShown)
    }

    /** Platform goods: 批量, 全部 then 下架 takes every listed goods off the shelf. */
    @Test
    fun platformBatchModeTakesTheCheckedGoodsOffTheShelf() {
        answer("mmtv2-goods/vStore/goodsListForPlatform", """{"pageList":[${platformGoods("G1", "奶粉一号")},${platformGoods("G2", "尿布二号")}],"pages":1,"total":2}""")
        answer("mmtv2-goods/vStore/shelfOff", "null")
        // With extra ASDA set to 1, the screen shows a fragment tagged platform that holds its own
        // batch controls.
        val store = open(StoreGoodsActivity::class, Intent().putExtra("ASDA", 1))
        await { store.texts().contains("尿布二号") }
        // Lookups go through this fragment's view, so the ids resolve inside it and not to the
        // first match in the activity.
        val platform = store.activity.supportFragmentManager.findFragmentByTag("platform")!!.requireView()
        platform.findViewById<View>(R.id.tv_batch).performClick()
        val bar = platform.findViewById<View>(R.id.layout_edit)
        // 全部 and 下架 are each waited on until shown with a height, then clicked in that order,
        // since 下架 acts on what 全部 checked.
        for (id in listOf(R.id.tv_all, R.id.tv_down)) bar.findViewById<View>(id).also { v -> await { v.isShown && v.height > 0 } }.performClick()
        assertEquals("""["G1","G2"]""", sent("mmtv2-goods/vStore/shelfOff").getJSONArray("goodsCodeSaleList").toString())
    }

    /**
     * Builds one platform goods row with tradeType 0. Several tests reuse it as the answer of
     * different list paths.
     */
    private fun platformGoods(code: String, name: String) = """{"goodsCodeSale":"$code","goodsNameSale":"$name","goodsSalePictureUrl":"","goodsTypeId":"t1","id":"$code","saleNumber":"5",
        "salePrice":"99.00","tradeType":"0","showSaleTaxesPrice":"99.00","goodsTag":"","taxes":"0"}"""

    /**
     * Goods G1 is off the shelf and holds one comment. The two detail tests wait for the
     * more-comments arrow and the shelve button respectively.
     */
    private fun answerDetail() = answer("mmtv2-goods/d2b/mall/goodsDetail", """{"goodsStatus":"1","goodsCodeSale":"G1","goodsNameSale":"Milk Powder","goodsSaleDescribeContent":"<p>desc</p>",
        "goodsCommentVO":{"commentHeadImg":"","commentName":"Bob","content":"Great milk","createTime":"2026-01-01","goodsCodeSale":"G1","goodsCommentPictureVOList":[],"id":"c1"},
        "goodsSalePictureUrlList":[],"id":"1","managementType":"1","retailPrice":"120.00","showRetailTaxesPrice":"120.00","taxesByRetail":"0","salePriceMin":"99.00",
        "showSaleTaxesPrice":"99.00","basicUnit":"can","taxes":"0","profit":"5.00","tradeType":"0","isOnShelf":false,"goodsTag":"","enableAddCart":"1"}""")

    /** Search: an empty key is refused; a key opens the results, which ask for goods of that key. */
    @Test
    fun searchRefusesAnEmptyKeyAndListsTheGoodsOfTheKey() {
        answer("mmtv2-goods/d2b/mall/goodsListForType", """{"pages":1,"total":1,"pageList":[${platformGoods("G1", "Milk Powder")}]}""")
        val search = open(SearchGoodsActivity::class)
        search.tap(R.id.tv_search)
        // An empty key is refused with this toast, and no results screen is expected at that
        // point.
        assertEquals("请输入搜索内容", toast())
        search.type(R.id.edit_query, "milk")
        search.tap(R.id.tv_search)
        val result = search.next(GoodsSearchResultActivity::class)
        // The typed key reaches the results screen and is sent as the search field of its list
        // request.
        assertEquals("milk", sent("mmtv2-goods/d2b/mall/goodsListForType").getString("search"))
        result.see("Milk Powder")
    }

    /** 控价 on the home page lists the controls; applying to sell needs a reason, which is sent with the goods and the control. */
    @Test
    fun goodsControlRefusesABlankReasonAndSendsTheApplication() {
        // answerShop() is registered before the home page opens. The test then waits for
        // UserInfoManager.vStore to be set before tapping 控价.
        answerShop()
        answer("mmtv2-goods/goods/goodsControl/appCanApplyPage", """{"pages":1,"total":1,"pageList":[{"code":"K1","coverImage":"","goodsVOList":[],"id":"1","name":"CtrlBrandA"}]}""")
        answer("mmtv2-goods/goods/goodsControl/appControlDetails", """{"code":"K1","coverImage":"","id":"1","name":"CtrlBrandA","goodsVOList":[{"goodsNameSale":"Ctrl Goods 1",
            "goodsNumber":"G1","goodsSalePictureUrl":"","goodsTag":"","tradeType":"0","id":"1","isApply":"0","verifyStatus":"","rejectReason":""}]}""")
        answer("mmtv2-goods/goods/goodsControlApply/applyControl", "null")
        val main = open(MainActivity::class)
        await { UserInfoManager.vStore != null }
        main.tap("控价")
        val control = main.next(GoodsControlActivity::class)
        control.tap(R.id.iv_image)
        val detail = control.next(GoodsControlDetailActivity::class)
        // Tapping a control's image opens its detail, which asks for the control by its code K1.
        assertEquals("K1", sent("mmtv2-goods/goods/goodsControl/appControlDetails").getString("controlCode"))
        detail.tap("申请销售")
        detail.tap(R.id.tv_submit)
        // Submitting with an empty reason is refused with the 申请原因 toast.
        assertEquals("申请原因", toast())
        detail.type(R.id.edit_message, "need stock")
        detail.tap(R.id.tv_submit)
        val body = sent("mmtv2-goods/goods/goodsControlApply/applyControl")
        // The three fields are joined with spaces, so one assertion checks the goods number,
        // control code and reason together.
        assertEquals("G1 K1 need stock", "${body.getString("goodsNumber")} ${body.getString("controlCode")} ${body.getString("applyReason")}")
    }

    /** Goods detail with a comment: 更多 lists all comments of the goods. */
    @Test
    fun goodsDetailShowsOneCommentAndOpensAllOfThem() {
        answerDetail()
        answer("mmtv2-goods/reviews/pageForGoodsDetail", """{"pages":1,"total":2,"pageList":[{"commentHeadImg":"","commentName":"Bob","content":"Great milk","createTime":"2026-01-01",
            "goodsCodeSale":"G1","goodsCommentPictureVOList":[],"id":"c1"},{"commentHeadImg":"","commentName":"Cat","content":"Fast delivery","createTime":"2026-01-02","goodsCodeSale":"G1","goodsCommentPictureVOList":[],"id":"c2"}]}""")
        // EXTRA-ID carries the goods code, and the comment page later asks with the same code.
        val detail = open(GoodsDetailForPlatformActivity::class, Intent().putExtra("EXTRA-ID", "G1"))
        // The arrow is tapped only once it is shown with a height, that is, once the detail answer
        // has filled the page.
        detail.awaitShown(R.id.iv_moreComment)
        detail.tap(R.id.iv_moreComment)
        val comments = detail.next(GoodsCommentActivity::class)
        assertEquals("G1", sent("mmtv2-goods/reviews/pageForGoodsDetail").getString("goodsCodeSale"))
        comments.see("Fast delivery")
    }

    /** Putting goods in the store without a markup (answer 1001) opens change price, whose submit sends the single markup. */
    @Test
    fun shelvingWithoutAMarkupLeadsToChangePriceWhichSendsIt() {
        answerDetail()
        // server.put supplies a full envelope, code 1001 with success true and a message, in place
        // of answer. With this answer, tapping the shelve button is expected to open change price.
        server.put("mmtv2-goods/vStore/shelfOn", """{"code":"1001","success":true,"message":"请先设置加价","data":null}""")
        answer("mmtv2-goods/vStore/singleChangeInfo", """{"goodsCodeSale":"G1","goodsNameSale":"Milk Powder","goodsSaleId":"1","goodsSalePictureUrl":"","remitType":"1","type":"1","value":"5",
            "goodsSpecList":[{"payPriceMax":"99","payPriceMin":"99","platformPriceMax":"94","platformPriceMin":"94","profitMax":"5","profitMin":"5","spec":"900g","taxesMax":"0","taxesMin":"0",
            "type":"1","unitPriceMax":"99","value":"5","unitPriceMin":"99"}]}""")
        answer("mmtv2-goods/vStore/singleChange", """{"changePriceResult":{}}""")
        answerShop()
        val main = open(MainActivity::class)
        await { UserInfoManager.vStore != null }
        // Drains the activities the home page has already started, so the next check of started
        // activities sees only the one the detail page opens.
        while (org.robolectric.Shadows.shadowOf(main.activity).nextStartedActivity != null) Unit // what the main screen started is not this job's
        val detail = open(GoodsDetailForPlatformActivity::class, Intent().putExtra("EXTRA-ID", "G1"))
        detail.awaitShown(R.id.tv_upStore)
        detail.tap(R.id.tv_upStore)
        // The change price screen lists the spec 900g from singleChangeInfo before submitting.
        val price = detail.next(ChangePriceActivity::class)
        price.see("900g")
        price.tap(R.id.tv_titleBar_right)
        val body = sent("mmtv2-goods/vStore/singleChange")
        // Submit must send goodsSource PLATFORM, the code G1 and value 5, the markup given by
        // singleChangeInfo.
        assertEquals("PLATFORM G1 5", "${body.getString("goodsSource")} ${body.getString("goodsCodeSale")} ${body.getString("value")}")
        awaitToast("ok-singleChange")
    }

    /** Change price opened in fix mode: after 单规格加价 is tapped and its info fails to come, 确定 sends no fixed prices. */
    @Test
    fun changePriceSendsNoFixedPricesOnceSingleIsPicked() {
        answer("mmtv2-goods/vStore/fixChangeInfo", """{"goodsCodeSale":"G1","goodsNameSale":"Milk Powder","goodsSalePictureUrl":"","value":"","goodsSpecList":[{"payPriceMin":"99",
            "platformPriceMin":"94","profitMin":"26","spec":"900g","taxesMin":"0","unitPriceMin":"99","value":"120"}]}""")
        answer("mmtv2-goods/vStore/fixChange", """{"changePriceResult":{}}""")
        // Opened directly with data FIXED and 123123 PLATFORM, so the screen loads fixChangeInfo,
        // which is answered above.
        val price = open(ChangePriceActivity::class, Intent().putExtra("EXTRA-ID", "G1").putExtra("data", "FIXED").putExtra("123123", "PLATFORM"))
        price.see("900g")
        // singleChangeInfo has no answer in this test, so the test waits only until that request
        // has been made.
        price.tap(R.id.tv_single)
        await { server.requests("mmtv2-goods/vStore/singleChangeInfo").isNotEmpty() }
        price.tap(R.id.tv_titleBar_right)
        await { server.requests("mmtv2-goods/vStore/fixChange").isNotEmpty() }
        // The assertion requires that confirming after the switch recorded no fixChange request at
        // all.
        assertEquals(0, server.requests("mmtv2-goods/vStore/fixChange").size)
    }

    /** Search results: the sales sort asks for the goods by sale number, ascending. */
    @Test
    fun searchResultsAreSortedBySales() {
        answer("mmtv2-goods/d2b/mall/goodsListForType", """{"pages":1,"total":1,"pageList":[${platformGoods("G1", "Milk Powder")}]}""")
        val result = open(GoodsSearchResultActivity::class, Intent().putExtra("data", "milk"))
        result.see("Milk Powder")
        result.tap(R.id.tv_sales)
        // Index 1 reads the second request to the path. The first is the initial load for the key,
        // and the second is the one made by the sales sort.
        val body = sent("mmtv2-goods/d2b/mall/goodsListForType", 1)
        // Expects the key kept, orderField sale_number and orderType ASC. optString yields an
        // empty string for a missing field, so a missing field fails the comparison instead of
        // throwing.
        assertEquals("milk sale_number ASC", "${body.getString("search")} ${body.optString("orderField")} ${body.optString("orderType")}")
    }

    /** Search results: a new search leaves the typed key readable in the box. */
    @Test
    fun searchResultsKeepTheKeyReadable() {
        answer("mmtv2-goods/d2b/mall/goodsListForType", """{"pages":1,"total":0,"pageList":[]}""")
        val result = open(GoodsSearchResultActivity::class, Intent().putExtra("data", "milk"))
        result.type(R.id.edit_search, "soap")
        result.tap(R.id.tv_search)
        // Index 1 skips the initial load for milk, so this checks the key typed afterwards.
        assertEquals("soap", sent("mmtv2-goods/d2b/mall/goodsListForType", 1).getString("search"))
        assertFalse((result.view(R.id.edit_search) as EditText).transformationMethod is PasswordTransformationMethod)
    }

    /** The brands list opens the tapped brand, whose page asks for that brand and lists its goods. */
    @Test
    fun brandsOpenTheGoodsOfTheTappedBrand() {
        answer("mmtv2-goods/d2b/mall/getAppBrandList", """{"pages":1,"total":1,"pageList":[{"goodsBrandCode":"B1","goodsBrandLogo":"","goodsBrandName":"BrandOne","coverImage":"","anotherName":"b1","englishName":"One"}]}""")
        answer("mmtv2-goods/d2b/mall/brandDetail", """{"brandDescribe":"desc","brandManual":"","brandResume":"resume","goodsBrandCode":"B1","goodsBrandName":"BrandOne","goodsBrandLogo":"","backgroundImage":""}""")
        answer("mmtv2-goods/d2b/mall/goodsListForBrand", """{"pages":1,"total":1,"pageList":[${platformGoods("G1", "Milk Powder")}]}""")
        val brands = open(BrandActivity::class)
        brands.awaitShown(R.id.iv_image)
        brands.tap(R.id.iv_image)
        val brand = brands.next(BrandDetailActivity::class)
        assertEquals("B1", sent("mmtv2-goods/d2b/mall/brandDetail").getString("goodsBrandCode"))
        brand.see("Milk Powder")
    }

    /** 保税 on the home page opens the bonded category, which asks for trade type 1 only. */
    @Test
    fun bondedCategoryAsksForTradeTypeOne() {
        answer("mmtv2-goods/d2b/mall/goodsListForType", """{"pages":1,"total":1,"pageList":[${platformGoods("G1", "Milk Powder")}]}""")
        // ASDA given as the string 2 opens the category titled 保税贸易, whose list request must send
        // tradeType 1.
        val category = open(CategoryActivity::class, Intent().putExtra("ASDA", "2"))
        assertEquals("保税贸易", category.text(R.id.tv_titleBar_title))
        assertEquals("1", sent("mmtv2-goods/d2b/mall/goodsListForType").getString("tradeType"))
        category.see("Milk Powder")
    }

    /** New goods lists what the server names new. */
    @Test
    fun newGoodsListsTheNewGoods() {
        answer("mmtv2-goods/d2b/mall/goodsListForNew", """{"pages":1,"total":1,"pageList":[${platformGoods("G1", "Milk Powder")}]}""")
        open(NewGoodsActivity::class).see("Milk Powder")
    }

    /** Currency goods: the goods of the brand tab are listed; 美赞臣 asks for its brand code. */
    @Test
    fun currencyGoodsListsTheGoodsOfEachBrandTab() {
        answer("mmtv2-goods/d2b/mall/goodsListForCurrency", """{"pages":1,"total":2,"pageList":[${platformGoods("G1", "Milk Powder")},${platformGoods("G2", "Baby Soap")}]}""")
        val currency = open(CurrencyGoodsActivity::class)
        currency.see("Baby Soap")
        currency.tap("美赞臣")
        // The check is a lambda, so the same scan of recorded requests serves first as the wait
        // condition and then as the assertion.
        val brand = { server.requests("mmtv2-goods/d2b/mall/goodsListForCurrency").any { JSONObject(it.body).getString("goodsBrandCode") == "AAA0001" } }
        await(brand)
        assertTrue(brand())
    }

    /** Currency goods rebuilt (rotation): the restored 爱他美 tab still asks for its brand code. */
    @Test
    fun currencyGoodsTabsKeepTheirBrandWhenTheScreenIsRebuilt() {
        answer("mmtv2-goods/d2b/mall/goodsListForCurrency", """{"pages":1,"total":1,"pageList":[${platformGoods("G1", "Milk Powder")}]}""")
        // The helper requires the brand code BC2325 to be sent both before and after the rebuild.
        keepsAfterRebuild(CurrencyGoodsActivity::class.java, "mmtv2-goods/d2b/mall/goodsListForCurrency", "goodsBrandCode", "BC2325")
    }

    /** Training list rebuilt (rotation): the restored TypeA tab still asks for its category. */
    @Test
    fun trainingTabsKeepTheirCategoryWhenTheScreenIsRebuilt() {
        answer("mmtv2-misc/dict/keyToValue", """[{"name":"TypeA","value":"1","code":"c1"},{"name":"TypeB","value":"2","code":"c2"}]""")
        answer("mmtv2-misc/article/trainList", "[]")
        answer("mmtv2-misc/article/messageList", """{"pages":1,"total":0,"pageList":[]}""")
        // The list is checked through messageList with categoryCode 1, the value of TypeA in the
        // dictionary answer above.
        keepsAfterRebuild(TrainListActivity::class.java, "mmtv2-misc/article/messageList", "categoryCode", "1")
    }

    /** Opens [type], then rebuilds it (a rotation): a request to [path] sends [key] = [value] before and again after. */
    private fun keepsAfterRebuild(type: Class<out Activity>, path: String, key: String, value: String) {
        // A controller is kept rather than a Screen because recreate() below needs it. idle() runs
        // once after setup, before any check.
        val screen = Robolectric.buildActivity(type).setup().also { idle() }
        // asked(from) drops the first from requests, so asked(0) looks at all of them and
        // asked(before) only at those made after the rebuild. optString keeps bodies without the
        // key from throwing.
        val asked = { from: Int -> server.requests(path).drop(from).any { JSONObject(it.body).optString(key) == value } }
        await { asked(0) }
        // The count is taken just before recreate. With before = 3, requests 0 to 2 are skipped,
        // and only the rebuilt screen's requests can satisfy the check.
        val before = server.requests(path).size
        screen.recreate()
        await { asked(before) }
        assertTrue(asked(before))
    }

    /** Training search: an empty key is refused; a key asks for the training articles of that name. */
    @Test
    fun trainingSearchRefusesAnEmptyKeyAndSendsTheKey() {
        answer("mmtv2-misc/article/messageList", """{"pages":1,"total":1,"pageList":[{"id":"a1","name":"Train Art 1","content":"c","coverImageUrl":"","viewNum":"2","giveLikeNum":"1","createTime":"2026-01-01"}]}""")
        val search = open(TrainSearchActivity::class)
        search.tap(R.id.tv_search)
        assertEquals("请输入搜索内容", toast())
        search.type(R.id.edit_query, "art")
        search.tap(R.id.tv_search)
        await { server.requests("mmtv2-misc/article/messageList").any { it.body.contains("art") } }
        // The last request must carry name art and type 2. The wait above ends only once a
        // recorded body contains art.
        assertEquals("art 2", JSONObject(server.requests("mmtv2-misc/article/messageList").last().body).let { "${it.getString("name")} ${it.getString("type")}" })
        search.see("Train Art 1")
    }

    /** One-key store: a level-2 category lists its trade types and brands; 上架 sends its level-3 types, the listed trades and the one brand picked, with the markup. */
    @Test
    fun aKeyStoreShelvesTheCategoryWithThePickedBrandAndMarkup() {
        answer("mmtv2-goods/vStore/shelf/category", """[{"id":"1","name":"母婴","picture":"","pid":"0","rank":"1","children":[{"id":"11","name":"奶粉","picture":"","pid":"1","rank":"1",
            "children":[{"id":"111","name":"一段","picture":"","pid":"11","rank":"1"},{"id":"112","name":"二段","picture":"","pid":"11","rank":"2"}]}]},{"id":"2","name":"美妆","picture":"","pid":"0","rank":"2","children":[]}]""")
        answer("mmtv2-goods/vStore/shelf/goodsTrade", """[{"code":"T1","name":"保税"},{"code":"T2","name":"一般贸易"}]""")
        answer("mmtv2-goods/vStore/shelf/goodsBrand", """[{"goodsBrandCode":"B1","goodsBrandName":"牌一"},{"goodsBrandCode":"B2","goodsBrandName":"牌二"}]""")
        answer("mmtv2-goods/vStore/shelf/upDown", "null")
        val store = open(AKeyStoreActivity::class)
        store.tap(R.id.tv_up)
        // Shelving with no category picked is refused with 请选择分类.
        assertEquals("请选择分类", toast())
        // Picking the level-1 and then the level-2 category brings up its trade types and brands.
        // Tapping 牌一 picks one brand of two.
        store.tap("母婴")
        store.tap("奶粉")
        store.see("一般贸易")
        store.see("牌二")
        store.tap("牌一")
        store.tap(R.id.tv_up)
        store.type(R.id.edit_rate, "12")
        store.tap("提交")
        val body = sent("mmtv2-goods/vStore/shelf/upDown")
        fun ids(name: String, key: String) = body.getJSONArray(name).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString(key) }.sorted() }
        // Expects operatorType 1, incomeType RATIO, incomeValue 12 from the typed rate, and
        // isAllBrands 0 with only one of two brands picked.
        assertEquals("1 RATIO 12 0", "${body.getString("operatorType")} ${body.getString("incomeType")} ${body.getString("incomeValue")} ${body.getString("isAllBrands")}")
        // Each array is reduced to its ids and sorted, so the order the screen adds them in does
        // not matter. Expected are both level-3 types under 奶粉, both trade codes, and B1 only.
        assertEquals(listOf(listOf("111", "112"), listOf("T1", "T2"), listOf("B1")), listOf(ids("types", "id"), ids("trades", "code"), ids("brands", "goodsBrandCode")))
        awaitToast("ok-upDown")
    }

    /** 记录 on the one-key store lists the past operations; a ratio markup shows with its %. */
    @Test
    fun aKeyStoreHistoryListsTheOperations() {
        answer("mmtv2-goods/vStore/shelf/category", "[]")
        answer("mmtv2-goods/vStore/shelf/log", """{"pages":1,"total":2,"pageList":[{"incomeType":"RATIO","operatorBrand":"牌一","operatorContent":"上架","operatorGoodsType":"奶粉",
            "operatorTime":"2026-01-02","operatorTradeType":"保税","operatorType":"1","operatorValue":"10"},{"incomeType":"","operatorBrand":"牌二","operatorContent":"下架",
            "operatorGoodsType":"尿裤","operatorTime":"2026-01-03","operatorTradeType":"一般贸易","operatorType":"2","operatorValue":""}]}""")
        val store = open(AKeyStoreActivity::class)
        store.tap(R.id.tv_history)
        val history = store.next(AKeyStoreHistoryActivity::class)
        history.see("2026-01-03")
        // The first seven texts are the first row's time, goods type, trade type, brand, content
        // and ratio value with % appended, followed by the second row's time.
        assertEquals(listOf("2026-01-02", "奶粉", "保税", "牌一", "上架", "10%", "2026-01-03"), history.texts().take(7))
    }

    /** A coupon's button opens the goods it is good for, titled with the coupon and asked for by its id. */
    @Test
    fun aCouponListsTheGoodsItIsGoodFor() {
        answer("mmtv2-activity/activity/new/coupon/shopCouponPage", """{"pages":1,"total":1,"pageList":[{"bonusId":"BN1","bonusName":"NewUser","bonusUseId":"u1","bonusValue":"10",
            "type":"FULL","receiveLimit":"1","status":"UN_USE","thresholdValue":"99","thresholdType":"AMOUNT","useEndTime":"2026-12-31","useStartTime":"2026-01-01"}]}""")
        answer("mmtv2-goods/d2b/mall/goodsListForCoupon", """{"pages":1,"total":2,"pageList":[${platformGoods("G1", "Milk Powder")},${platformGoods("G2", "Baby Soap")}]}""")
        val coupons = open(CouponActivity::class)
        // The coupon row renders its AMOUNT threshold of 99 as 满99元可用.
        coupons.see("满99元可用")
        coupons.tap(R.id.tv_submit)
        val goods = coupons.next(GoodsForCouponActivity::class)
        assertEquals("BN1", sent("mmtv2-goods/d2b/mall/goodsListForCoupon").getString("bonusId"))
        goods.see("Milk Powder")
        // The description joins a fixed prefix, the coupon name and the same threshold text.
        assertEquals("以下商品可使用:NewUser满99元可用", goods.text(R.id.tv_desc))
    }

    /** Materials: a brand's tab lists the materials asked for by its brand code. */
    @Test
    fun aMaterialTabListsTheMaterialsOfItsBrand() {
        fun material(id: String) = """{"pages":1,"total":1,"pageList":[{"content":"Text $id","createTime":"2026-01-01","giveLikeNum":"1","id":"$id","imageVOList":[],"title":"$id",
            "goodsBrandName":"BrandOne","goodsBrandLogo":"","goodsBrandCode":"B1","type":"1","viewNum":"3"}]}"""
        answer("mmtv2-goods/d2b/mall/getAppBrandList", """{"pages":1,"total":2,"pageList":[{"goodsBrandCode":"B1","goodsBrandName":"BrandOne","anotherName":"b1","englishName":"One"},
            {"goodsBrandCode":"B2","goodsBrandName":"BrandTwo","anotherName":"b2","englishName":"Two"}]}""")
        answer("mmtv2-misc/article/getMaterialArticleList", material("Mat1"))
        val tab = open(MaterialTabActivity::class)
        tab.see("Mat1")
        // The path is answered again before b2 is tapped, so seeing Mat2 shows that the tab change
        // made a new request.
        answer("mmtv2-misc/article/getMaterialArticleList", material("Mat2"))
        tab.tap("b2")
        tab.see("Mat2")
        // The last recorded request is the one made by tapping b2, and it must ask for B2.
        assertEquals("B2", JSONObject(server.requests("mmtv2-misc/article/getMaterialArticleList").last().body).getString("goodsBrandCode"))
    }

    /** Materials rebuilt (a rotation): the restored b1 tab still asks for its brand's materials. */
    @Test
    fun aRebuiltMaterialTabKeepsItsBrand() {
        answer("mmtv2-goods/d2b/mall/getAppBrandList", """{"pages":1,"total":1,"pageList":[{"goodsBrandCode":"B1","goodsBrandName":"BrandOne","anotherName":"b1","englishName":"One"}]}""")
        answer("mmtv2-misc/article/getMaterialArticleList", """{"pages":1,"total":0,"pageList":[]}""")
        val brand = { from: Int -> server.requests("mmtv2-misc/article/getMaterialArticleList").drop(from).any { JSONObject(it.body).optString("goodsBrandCode") == "B1" } }
        // Works like keepsAfterRebuild, but waits for the first B1 request before taking the
        // count, so the rebuilt tab has to send B1 again on its own.
        val tab = Robolectric.buildActivity(MaterialTabActivity::class.java).setup().also { await { brand(0) } }
        val before = server.requests("mmtv2-misc/article/getMaterialArticleList").size
        tab.recreate()
        await { brand(before) }
        assertTrue(brand(before))
    }
}
