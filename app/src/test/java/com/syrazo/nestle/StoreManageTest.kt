/*
 * Runs the staff list, the staff forms, the quick payment cards and a bare request against the
 * shared server, with reset() storing a user before each test. Most steps click views directly
 * with performClick rather than the tap helper, then settle on a list size, a toast or the screen
 * finishing before reading the request body the server recorded. The last test drives a LoadData
 * request with no answer put for it, to check that the error path hands over a failed result.
 */
package com.syrazo.nestle

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.entity.StoreSalesEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.order.QuickPaymentAccountActivity
import com.syrazo.nestle.ui.store.StaffAppendActivity
import com.syrazo.nestle.ui.store.StaffEditActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner

/** Store management: the staff screens the store tab's 员工管理 opens, and failed requests; the store's quick payment cards. */
@RunWith(ShopServerRunner::class)
class StoreManageTest {
    private val server = ShopServer.shared()
    /**
     * Base path of the staff requests: page_list, reset_pwd, sale_statistics, save and info.
     */
    private val staff = "mmtv2-user/fore/employee"

    @Before
    fun data() = reset()

    @Test
    fun staffAreListedResetAndTheirSalesShown() {
        // Two staff, one with status 1 and one with 0; both rows are expected to show.
        answer("$staff/page_list", """{"pages":1,"total":2,"pageList":[
            {"id":"E1","realName":"张三","status":"1","royaltyRate":"5","phone":"13911112222","employeeType":"1"},
            {"id":"E2","realName":"李四","status":"0","royaltyRate":"8","phone":"13733334444","employeeType":"2"}]}""")
        answer("$staff/reset_pwd", """{"pwd":"Abc123"}""")
        answer("$staff/sale_statistics", """[{"realName":"张三","saleOrderAmount":"300.00","saleSkuCount":"6"},
            {"realName":"李四","saleOrderAmount":"80.00","saleSkuCount":"2"}]""")
        val screen = open(StaffManagerActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both rows to be laid out as children so each can be read by position.
        settle { list.childCount == 2 }
        // The phone is masked keeping the first three and last four digits: 13911112222 shows as
        // 139****2222.
        assertEquals("手机号码：139****2222", list.getChildAt(0).findViewById<TextView>(R.id.tv_account).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_bottom).visibility)

        // Resets the second staff's password and confirms in the dialog; the request carries that
        // row's id E2.
        list.getChildAt(1).findViewById<View>(R.id.tv_reset).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "重置成功" }
        assertEquals("E2", sent("$staff/reset_pwd").getString("id"))

        // Switches the pager to its second page, where the sales list is.
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val sales = screen.findViewById<RecyclerView>(R.id.recyclerViewInfo)
        settle { sales.childCount == 2 }
        assertEquals("80.00", sales.getChildAt(1).findViewById<TextView>(R.id.tv_sales).text.toString())
        // The statistics start date ends in -01, the first day of a month.
        assertTrue(sent("$staff/sale_statistics").getString("startDate").endsWith("-01"))
    }

    @Test
    fun staffFormsRefuseMistakesAndSendWhatWasTyped() {
        answer("$staff/save", "null", "保存成功")
        val append = open(StaffAppendActivity::class.java)
        // Confirming before an employee type is picked is refused with a toast.
        append.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择员工类型", ShadowToast.getTextOfLatestToast())
        // Tapping tv_person picks the type that is sent as employeeType 2.
        append.findViewById<View>(R.id.tv_person).performClick()
        listOf(R.id.edit_name to "王五", R.id.edit_phone to "13600000000", R.id.edit_ratio to "6",
            R.id.edit_pwd to "Abc1234", R.id.edit_pwd2 to "Abc1235").forEach { append.findViewById<EditText>(it.first).setText(it.second) }
        append.findViewById<View>(R.id.tv_confirm).performClick()
        // The passwords Abc1234 and Abc1235 differ, so the form refuses them; fixing the second
        // lets the save go on.
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())
        append.findViewById<EditText>(R.id.edit_pwd2).setText("Abc1234")
        append.findViewById<View>(R.id.tv_confirm).performClick()
        settle { append.isFinishing }
        // sent reads the last save request, the one this form made.
        assertEquals("2", sent("$staff/save").getString("employeeType"))

        answer("$staff/info", """{"id":"E1","realName":"张三","phone":"13911112222","status":"1","royaltyRate":"5"}""")
        // The edit form gets the staff id under "EXTRA-ID" and fills its fields from the info
        // answer.
        val edit = open(StaffEditActivity::class.java, "EXTRA-ID" to "E1")
        settle { edit.findViewById<EditText>(R.id.edit_name).text.toString() == "张三" }
        edit.findViewById<EditText>(R.id.edit_ratio).setText("7")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        settle { edit.isFinishing }
        // The edit form's save is now the last one, so sent gives it rather than the append
        // form's.
        val saved = sent("$staff/save")
        assertEquals("E1", saved.getString("id"))
        assertEquals("7", saved.getString("royaltyRate"))
        // getInt also parses a numeric string, so this holds whether status goes out as 1 or "1".
        assertEquals(1, saved.getInt("status"))
    }

    @Test
    fun aQuickPaymentCardIsUnboundByItsId() {
        val card = "mmtv2-user/fore/shop/pay/bank/card"
        // Two cards; only Q1 is unbound here, through the first row's delete.
        answer("$card/list", """[{"id":"Q1","bankAccountName":"张三丰","bankAccountCode":"6222020200112233","bankName":"工商银行","bankType":"1","isBind":"1"},
            {"id":"Q2","bankAccountName":"李四","bankAccountCode":"6225880011223344","bankName":"招商银行","bankType":"2","isBind":"0"}]""")
        answer("$card/unBind", "null", "已解绑")
        val screen = open(QuickPaymentAccountActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        settle { list.childCount == 2 }
        tap(list.getChildAt(0).findViewById<View>(R.id.tv_del))
        tap(dialog(), "确定")
        // After the unbind the list is asked for again, making two list requests in all.
        settle("list not reloaded after the unbind") { count("$card/list") == 2 }
        assertEquals("Q1", sent("$card/unBind").getString("id"))
    }

    /** The store tab declares its error callback's result non-null: an unanswered request must not throw. */
    @Test
    fun anUnansweredRequestHandsAFailedResultWithItsMessage() {
        var heard: IHttpResult<StoreSalesEntity>? = null
        // A StoreSales request with no answer put for its path, so the test expects the error
        // callback to run.
        val data = LoadData<StoreSalesEntity>(Api.StoreSales)
        data._setOnLoadingListener(object : SimpleRequestListener<StoreSalesEntity>() {
            // result is declared non-null here; if the library passed null, Kotlin's parameter
            // check would throw, heard would stay null and settle would fail.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreSalesEntity>, flag: Boolean, message: String) {
                heard = result
            }
        })
        data._refreshData()
        settle { heard != null }
        // The failed result is not a success and carries a non-empty message.
        assertEquals(false, heard!!.isSuccess)
        assertTrue(heard!!.message.isNotEmpty())
    }
}
