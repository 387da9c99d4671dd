/*
 * Starts the activity list and the task screens with the extras their callers give, after reset()
 * and answers under the display-task paths. The task detail and image submit screens read one
 * applicableDisplayActivityInfo answer; a test that needs a second task puts a new answer before
 * starting the next screen. The photo and check-in tests follow the intent a screen starts and
 * feed a result back to it. The gift tests reach the coupon fragment through the fragment manager
 * to check its pager, including after the screen is recreated.
 */
package com.syrazo.nestle

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.adapter.UploadDemoStrAdapter
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.store.ActiveListActivity
import com.syrazo.nestle.ui.task.TaskGiftActivity
import com.syrazo.nestle.ui.task.TaskGiftCouponFragment
import com.syrazo.nestle.ui.task.TaskImageSubmitActivity
import com.syrazo.nestle.ui.task.TaskInfoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import shopserver.ShopServerRunner

/** The activity list and the task screens, started as the home tab and task center start them. */
@RunWith(ShopServerRunner::class)
class TaskTest {
    private val server = ShopServer.shared()
    /**
     * Base path shared by the task info, image submit and check-in requests.
     */
    private val display = "mmtv2-activity/activity/display/fore"

    @Before
    fun data() = reset()

    @Test
    fun activitiesAreListed() {
        // One link of type 1 with a url and one of type 9 without; both names are expected to
        // show.
        answer("mmtv2-misc/advert/appletActivityAdvList", """[{"id":"A1","adName":"春季活动","linkTool":{"linkType":"1","url":"http://127.0.0.1:1/a1"}},
            {"id":"A2","adName":"夏季活动","linkTool":{"linkType":"9"}}]""")
        val list = open(ActiveListActivity::class.java)
        settle { find(list, "夏季活动") != null }
        assertNotNull(find(list, "春季活动"))
    }

    @Test
    fun aTaskShowsItsOrdersAndAStageWithTwoRequirementsIsSubmittedWhole() {
        answer("$display/applicableDisplayActivityInfo", """{"id":"T1","name":"夏季陈列任务","startTime":"2026-12-01","endTime":"2026-12-31",
            "displayActivityFor":"SHOP_PAYMENT","thresholdType":"ORDER","status":"ONGOING","count":"6","shopOrderBuyCount":"2",
            "shopOrders":[{"orderCode":"O-1","createTime":"2026-12-03","buyCount":"1"},{"orderCode":"O-2","createTime":"2026-12-04","buyCount":"1"}],"requirements":[]}""")
        val info = open(TaskInfoActivity::class.java, "EXTRA-ID" to "T1", "TYPEAS" to "TODO")
        // O-2 is the second order, so its showing means the order list is filled.
        settle { find(info, "订单编号：O-2") != null }
        assertNotNull(find(info, "去下单"))
        // With orders present, the empty view stays gone and the register button is not shown.
        assertEquals(View.GONE, info.findViewById<View>(R.id.layout_empty).visibility)
        assertEquals(false, info.findViewById<View>(R.id.tv_register).isShown)

        // A second task with one stage of two requirements; the second requirement has two photos.
        answer("$display/applicableDisplayActivityInfo", """{"id":"T2","name":"品牌打卡任务","displayActivityFor":"BRAND_ADVERTISING",
            "submitNo":"S-9","tskNo":"K-7","requirements":[{"stageName":"第一周","theseRequirements":[
            {"requirementName":"堆头照","img":"http://x/1.jpg","imgs":["http://x/a.jpg"]},
            {"requirementName":"价签照","img":"http://x/2.jpg","imgs":["http://x/b.jpg","http://x/c.jpg"]}]}]}""")
        answer("$display/applicationImgSubmit", "null")
        val submit = open(TaskImageSubmitActivity::class.java, "EXTRA-ID" to "T2")
        settle { find(submit, "价签照") != null }
        // The whole stage is sent: both requirements, each with its own photos, plus the submitNo
        // S-9.
        submit.findViewById<View>(R.id.tv_confirm).performClick()
        settle { server.requests("$display/applicationImgSubmit").isNotEmpty() }
        val sent = JSONObject(server.requests("$display/applicationImgSubmit")[0].body)
        val stage = sent.getJSONArray("requirements").getJSONObject(0).getJSONArray("theseRequirements")
        assertEquals(2, stage.length())
        // Index 1 of the second requirement's imgs is its second photo, c.jpg.
        assertEquals("http://x/c.jpg", stage.getJSONObject(1).getJSONArray("imgs").getString(1))
        assertEquals("S-9", sent.getString("submitNo"))
    }

    @Test
    fun aTappedTaskPhotoOpensAtThatPhoto() {
        answer("$display/applicableDisplayActivityInfo", """{"id":"T2","displayActivityFor":"BRAND_ADVERTISING","requirements":[{"stageName":"第一周",
            "theseRequirements":[{"requirementName":"价签照","img":"http://x/2.jpg","imgs":["http://x/b.jpg","http://x/c.jpg"]}]}]}""")
        val submit = open(TaskImageSubmitActivity::class.java, "EXTRA-ID" to "T2")
        settle { find(submit, "价签照") != null }
        // Collects every RecyclerView below a view, in screen order, so the photo list can be
        // picked by its adapter.
        fun lists(v: View): List<RecyclerView> = listOfNotNull(v as? RecyclerView) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())
        val photos = lists(submit.window.decorView).single { it.adapter is UploadDemoStrAdapter }
        // The holder at adapter position 2 is tapped and the started photo view gets 1 under
        // "ASDFASDFASF", so the adapter position and the photo index differ by one here.
        tap(photos.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_image))
        assertEquals(1, started(submit, PhotoViewActivity::class.java).getIntExtra("ASDFASDFASF", -1))
    }

    @Test
    fun aTaskIsLoadedAgainWhenItsCheckInReturnsDone() {
        answer("$display/applicableDisplayActivityInfo", """{"id":"T3","name":"门店陈列任务","displayActivityFor":"SHOP_EXHIBIT","thresholdType":"ORDER",
            "signUpStatus":"AUDIT_PASS","count":"2","shopOrderBuyCount":"2","shopOrders":[{"orderCode":"O-3","buyCount":"2"}],"requirements":[]}""")
        val info = open(TaskInfoActivity::class.java, "EXTRA-ID" to "T3", "TYPEAS" to "TODO")
        // 去打卡 starts the image submit screen; handing back RESULT_OK must make the info screen
        // load the task a second time.
        tap(info, "去打卡")
        shadowOf(info).receiveResult(started(info, TaskImageSubmitActivity::class.java), Activity.RESULT_OK, null)
        settle { count("$display/applicableDisplayActivityInfo") == 2 }
    }

    @Test
    fun theOrderCouponTabShowsTheOrderCouponList() {
        // An empty rebate list is put so the gift screen can load; the coupon tab reads the order
        // coupon page.
        answer("mmtv2-activity/shop/fore/myDisplayActivityRewardRebateList", "[]")
        answer("mmtv2-activity/activity/new/coupon/shopOrderCouponPage", """{"pages":1,"total":2,"pageList":[
            {"couponId":"C1","couponName":"满减券甲","couponType":"1","discountMoney":"10","moneyMin":"99"},
            {"couponId":"C2","couponName":"满减券乙","couponType":"1","discountMoney":"8","moneyMin":"50"}]}""")
        val gift = open(TaskGiftActivity::class.java)
        gift.findViewById<View>(R.id.tv_coupon).performClick()
        settle { find(gift, "满减券乙") != null }
        // The coupon fragment is found through the activity's fragment manager, and its pager is
        // expected to open on the 代客下单券 page.
        val coupons = gift.supportFragmentManager.fragments.single { it is TaskGiftCouponFragment }
        val pager = coupons.requireView().findViewById<ViewPager>(R.id.viewPager)
        assertEquals("代客下单券", pager.adapter!!.getPageTitle(pager.currentItem))
    }

    @Test
    fun theStoreCouponTabKeepsItsListAfterTheScreenIsRebuilt() {
        val coupon = "mmtv2-activity/activity/new/coupon"
        answer("mmtv2-activity/shop/fore/myDisplayActivityRewardRebateList", "[]")
        answer("$coupon/shopOrderCouponPage", """{"pages":1,"total":0,"pageList":[]}""")
        answer("$coupon/shopCouponPage", """{"pages":1,"total":0,"pageList":[]}""")
        // The controller is kept so the screen can be recreated as on a configuration change.
        val screen = Robolectric.buildActivity(TaskGiftActivity::class.java).setup().also { idle() }
        screen.get().findViewById<View>(R.id.tv_coupon).performClick()
        idle()
        // recreate gives a new activity instance; the coupon tab is tapped again on it.
        val gift = screen.recreate().get()
        idle()
        gift.findViewById<View>(R.id.tv_coupon).performClick()
        val coupons = gift.supportFragmentManager.fragments.single { it is TaskGiftCouponFragment }
        // Page 1 of the rebuilt fragment's pager must still load the store coupons.
        coupons.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        settle("the 门店券 tab did not load the store coupons") { count("$coupon/shopCouponPage") > 0 }
    }
}
