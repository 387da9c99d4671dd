/*
 * Checks the store owner's screens: the earnings account form, renaming, the create-info form,
 * withdrawals, staff and clients. Each test is signed in as member type "4", stores canned server
 * answers, opens the screen directly with `open`, then acts on it and asserts on toasts or on the
 * request bodies read back with `sent`. Where one screen starts another, `next` takes over the
 * started screen, and `receiveResult` replays its result so the caller reloads.
 */
package com.belravex.store

import com.belravex.store.ui.store.ClientManagerActivity
import com.belravex.store.ui.store.CreateStoreInfoActivity
import com.belravex.store.ui.store.EarningsDetailActivity
import com.belravex.store.ui.store.EarningsHistoryActivity
import com.belravex.store.ui.store.StaffManagerActivity
import com.belravex.store.ui.store.EarningsAccountActivity
import com.belravex.store.ui.store.EarningsActivity
import com.belravex.store.ui.store.StoreInfoActivity
import com.belravex.store.ui.store.StoreServiceSettingActivity
import com.belravex.store.ui.store.StoreSettingActivity
import android.app.Activity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner

/** The store's settings, staff, clients and earnings. */
@RunWith(ShopServerRunner::class)
class StoreTest {

    /**
     * Every test runs as a type "4" user, one of the types routed to the store main screen.
     */
    @Before
    fun signedIn() = user("4")

    /** The saved account fills the whole form on the small screen; a wrong id number is refused, then the account is updated. */
    @Test
    fun theEarningsAccountChecksTheIdNumberAndIsUpdated() {
        // The saved account is what fills the form; its `id` "k1" is sent back in the update.
        answer("mmtv2-history/old/sys/bank/info", """{"id":"k1","accountName":"Ann","bankName":"招商","bankCardNumber":"6222000011112222","bankReservedPhone":"13800000000",
            "depositBank":"天河支行","bankNumber":"308","payeeIdCard":"110101199003071233","remitTypeName":"对私"}""")
        answer("mmtv2-history/old/sys/bank/update", "null")
        val account = open(EarningsAccountActivity::class)
        // Waits until the saved account has loaded.
        await { account.text(R.id.tv_type) == "对私" }
        // Asserts that the last field can still be seen with a size on the small screen.
        account.view(R.id.edit_identity)
        // This number differs from the saved one only in its last character and is refused.
        account.type(R.id.edit_identity, "110101199003071234")
        account.tap(R.id.tv_submit)
        assertEquals("身份证号码输入不正确", toast())
        account.type(R.id.edit_bankNo, "6222000033334444")
        // The card number and id are both changed; the name stays as loaded.
        account.type(R.id.edit_identity, "11010519491231002X")
        account.tap(R.id.tv_submit)
        val body = sent("mmtv2-history/old/sys/bank/update")
        assertEquals("k1 Ann 6222000033334444 11010519491231002X", body.getString("id") + " " + body.getString("accountName") + " " + body.getString("bankCardNumber") + " " + body.getString("payeeIdCard"))
        // The server message is "ok-" plus the path's last part, here "update".
        awaitToast("ok-update")
    }

    /** A rename is sent to vStore/updateInfo and shown; the service setting opens from the same screen. */
    @Test
    fun theStoreIsRenamedAndItsServiceSettingOpens() {
        answer("mmtv2-user/vStore/updateInfo", "null")
        val setting = open(StoreSettingActivity::class)
        // Opens a name dialog; `view` finds the dialog's edit field because dialogs are searched
        // first.
        setting.tap(R.id.tv_storeName)
        setting.type(R.id.edit_message, "New Name")
        setting.tap("确定")
        assertEquals("New Name", sent("mmtv2-user/vStore/updateInfo").getString("name"))
        awaitToast("ok-updateInfo")
        // The new name shows once the update succeeds.
        assertEquals("New Name", setting.text(R.id.tv_storeName))
        setting.tap(R.id.tv_service)
        setting.next(StoreServiceSettingActivity::class)
    }

    /** Store info shows the shop; its create-info form is loaded and refuses a submit without photos. */
    @Test
    fun theStoreCreateInfoNeedsItsPhotos() {
        answerShop()
        // Empty image lists leave every photo missing.
        answer("mmtv2-user/fore/shop/createStoreInfo", """{"authImageList":[],"chestImageList":[],"chestSiteImageList":[],"id":"cs1","status":"0"}""")
        val info = open(StoreInfoActivity::class)
        info.see("Ann公司")
        info.tap(R.id.tv_createInfo)
        val create = info.next(CreateStoreInfoActivity::class)
        // Waits for the form's load request before the submit.
        sent("mmtv2-user/fore/shop/createStoreInfo")
        // Waits for the submit button to be laid out after the load.
        await { create.activity.findViewById<android.view.View>(R.id.tv_submit).run { isShown && height > 0 } }
        create.tap(R.id.tv_submit)
        // The first missing photo is named in the toast.
        assertEquals("请上传 店内成列柜位置照", toast())
    }

    /** A withdrawal needs an account, then an amount above 0; the amount is sent as typed. */
    @Test
    fun aWithdrawalNeedsAnAccountAndAnAmount() {
        // An empty card number counts as no account.
        answer("mmtv2-history/old/sys/account/overview", """{"balanceUsable":"80.00","bankCardNumber":"","bankName":"","earningRecorded":"100.00","earningUnrecorded":"20.00"}""")
        answer("mmtv2-history/old/sys/account/apply_withdraw", "null")
        val earnings = open(EarningsActivity::class)
        earnings.see("80.00")
        // Without an account the request is refused and the account screen opens.
        earnings.tap(R.id.tv_request)
        assertEquals("请完善账户信息", toast())
        val account = earnings.next(EarningsAccountActivity::class)
        // Changed before the result is replayed, so the balance of 81.00 shows that the screen
        // reloads on return.
        answer("mmtv2-history/old/sys/account/overview", """{"balanceUsable":"81.00","bankCardNumber":"6222","bankName":"招商","earningRecorded":"100.00","earningUnrecorded":"20.00"}""")
        // `account.intent` is the started intent, so the result matches the request that opened
        // the account screen.
        shadowOf(earnings.activity).receiveResult(account.intent, Activity.RESULT_OK, null)
        earnings.see("81.00")
        earnings.tap(R.id.tv_request)
        // The loaded bank name and card number are joined by four spaces.
        earnings.see("招商    6222")
        earnings.tap(R.id.tv_submit)
        assertEquals("请输入提现金额", toast())
        // Zero is refused.
        earnings.type(R.id.edit_value, "0")
        earnings.tap(R.id.tv_submit)
        assertEquals("金额必须大于0", toast())
        earnings.type(R.id.edit_value, "50.5")
        earnings.tap(R.id.tv_submit)
        // The amount goes out as the text typed, "50.5".
        assertEquals("50.5", sent("mmtv2-history/old/sys/account/apply_withdraw").getString("amount"))
    }

    /** A negative amount is refused like 0. */
    @Test
    fun aNegativeWithdrawalIsRefused() {
        // This account has a card, so the request goes straight to the amount.
        answer("mmtv2-history/old/sys/account/overview", """{"balanceUsable":"80.00","bankCardNumber":"6222","bankName":"招商","earningRecorded":"100.00","earningUnrecorded":"20.00"}""")
        val earnings = open(EarningsActivity::class)
        earnings.see("80.00")
        earnings.tap(R.id.tv_request)
        earnings.type(R.id.edit_value, "-5")
        earnings.tap(R.id.tv_submit)
        assertEquals("金额必须大于0", toast())
    }

    /** The account form filled in while the saved account failed to load is not sent, and the screen stays. */
    @Test
    fun theEarningsAccountIsNotSentBeforeItLoads() {
        // With no answer for the saved account, its load fails.
        val account = open(EarningsAccountActivity::class)
        account.type(R.id.edit_name, "Ann")
        account.type(R.id.edit_bankName, "招商")
        account.type(R.id.edit_bankNo, "6222000033334444")
        account.type(R.id.edit_phone, "13800000000")
        account.type(R.id.edit_identity, "11010519491231002X")
        account.tap(R.id.tv_submit)
        // No add request was made at all.
        assertEquals(0, server.requests("mmtv2-history/old/sys/bank/add").size)
    }

    /** Staff rows show the ratio their type has (share for 3, mark-up for 4); switching one off asks first, then sends status 0. */
    @Test
    fun staffShowTheirRatioAndAreSwitchedOffAfterConfirming() {
        // Staff `id` gives a mark-up rate of "1" + id and a share rate of "2" + id: staff 1 has 11
        // and 21, staff 2 has 12 and 22.
        fun staff(id: String, type: String, status: String) = """{"account":"acc$id","id":"$id","name":"Staff $id","phone":"1380000000$id","raisePriceRate":"1$id","royaltyRate":"2$id",
            "royaltySum":"0","royaltyType":"1","royaltyTypeName":"","status":"$status","type":"$type","typeName":"role$type"}"""
        // Staff 1 is type 3 with status 1, and staff 2 is type 4 with status 0.
        answer("mmtv2-user/fore/employee/page_list", """{"pages":1,"total":2,"pageList":[${staff("1", "3", "1")},${staff("2", "4", "0")}]}""")
        answer("mmtv2-user/fore/employee/updateStatus", "null")
        val staff = open(StaffManagerActivity::class)
        staff.see("Staff 2")
        val texts = staff.texts()
        // Type 3 shows its share rate, 21%, and type 4 shows its mark-up rate, 12%, in list order.
        assertEquals(listOf("分润比例:", "21%", "加价比例:", "12%"), texts.filter { it.endsWith("比例:") || it.endsWith("%") })
        // The first "switch" in the tree is staff 1's, the one that is on.
        staff.tap("switch")
        // The confirm dialog must be accepted before anything is sent.
        staff.tap(R.id.tv_confirm)
        val body = sent("mmtv2-user/fore/employee/updateStatus")
        // Staff 1 is sent with status 0.
        assertEquals("1 0", body.getString("id") + " " + body.getInt("status"))
    }

    /** Clients: the counts and the list are loaded. */
    @Test
    fun clientsShowTheirCountsAndRows() {
        answer("mmtv2-user/vStore/userCount", """{"userCount":"12","userDayUpCount":"3"}""")
        answer("mmtv2-user/vStore/userList", """{"pages":1,"total":1,"pageList":[{"id":"c1","headUrl":"","isPassAuth":"1","userName":"Cat","phone":"13900000000"}]}""")
        val clients = open(ClientManagerActivity::class)
        clients.see("Cat")
        // The count shows once loaded, alongside the row.
        clients.see("12")
        // "12" is the client count and "3" is the day's new clients.
        assertEquals("12 3", clients.text(R.id.tv_count) + " " + clients.text(R.id.tv_append))
    }

    /** Earnings -> withdrawal history and -> flow detail, each listed from its own request. */
    @Test
    fun earningsOpenTheirHistoryAndDetail() {
        answer("mmtv2-history/old/sys/account/overview", """{"balanceUsable":"80.00","bankCardNumber":"6222","bankName":"招商","earningRecorded":"100.00","earningUnrecorded":"20.00"}""")
        answer("mmtv2-history/old/sys/account/withdraw_list", """{"pages":1,"total":1,"pageList":[{"amount":"50.00","createTime":"2026-01-05","reason":"","statusDesc":"成功","status":"1","withdrawNo":"W77"}]}""")
        answer("mmtv2-history/old/sys/account/flow_list", """{"types":[],"pages":1,"total":1,"pageList":[{"amount":"3.00","bizName":"订单收益","comment":"","createTime":"2026-01-04"}]}""")
        val earnings = open(EarningsActivity::class)
        earnings.see("100.00")
        earnings.tap(R.id.tv_history)
        // `next` uses up each started intent, so the second `next` below gets the detail screen.
        earnings.next(EarningsHistoryActivity::class).see("W77")
        earnings.tap(R.id.tv_detail)
        // The detail list comes from `flow_list`, not from the withdrawal list.
        earnings.next(EarningsDetailActivity::class).see("订单收益")
    }
}
