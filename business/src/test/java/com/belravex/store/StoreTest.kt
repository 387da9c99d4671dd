package com.belravex.store

import com.belravex.store.ui.store.CreateStoreInfoActivity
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

/** B7: the store's settings, staff, clients and earnings. */
@RunWith(ShopServerRunner::class)
class StoreTest {

    @Before
    fun signedIn() = user("4")

    /** The saved account fills the whole form on the small screen; a wrong id number is refused, then the account is updated. */
    @Test
    fun theEarningsAccountChecksTheIdNumberAndIsUpdated() {
        answer("mmtv2-history/old/sys/bank/info", """{"id":"k1","accountName":"Ann","bankName":"招商","bankCardNumber":"6222000011112222","bankReservedPhone":"13800000000",
            "depositBank":"天河支行","bankNumber":"308","payeeIdCard":"110101199003071233","remitTypeName":"对私"}""")
        answer("mmtv2-history/old/sys/bank/update", "null")
        val account = open(EarningsAccountActivity::class)
        await { account.text(R.id.tv_type) == "对私" }
        account.view(R.id.edit_identity)
        account.type(R.id.edit_identity, "110101199003071234")
        account.tap(R.id.tv_submit)
        assertEquals("身份证号码输入不正确", toast())
        account.type(R.id.edit_bankNo, "6222000033334444")
        account.type(R.id.edit_identity, "11010519491231002X")
        account.tap(R.id.tv_submit)
        val body = sent("mmtv2-history/old/sys/bank/update")
        assertEquals("k1 Ann 6222000033334444 11010519491231002X", body.getString("id") + " " + body.getString("accountName") + " " + body.getString("bankCardNumber") + " " + body.getString("payeeIdCard"))
        awaitToast("ok-update")
    }

    /** A rename is sent to vStore/updateInfo and shown; the service setting opens from the same screen. */
    @Test
    fun theStoreIsRenamedAndItsServiceSettingOpens() {
        answer("mmtv2-user/vStore/updateInfo", "null")
        val setting = open(StoreSettingActivity::class)
        setting.tap(R.id.tv_storeName)
        setting.type(R.id.edit_message, "New Name")
        setting.tap("确定")
        assertEquals("New Name", sent("mmtv2-user/vStore/updateInfo").getString("name"))
        awaitToast("ok-updateInfo")
        assertEquals("New Name", setting.text(R.id.tv_storeName))
        setting.tap(R.id.tv_service)
        setting.next(StoreServiceSettingActivity::class)
    }

    /** Store info shows the shop; its create-info form is loaded and refuses a submit without photos. */
    @Test
    fun theStoreCreateInfoNeedsItsPhotos() {
        answerShop()
        answer("mmtv2-user/fore/shop/createStoreInfo", """{"authImageList":[],"chestImageList":[],"chestSiteImageList":[],"id":"cs1","status":"0"}""")
        val info = open(StoreInfoActivity::class)
        info.see("Ann公司")
        info.tap(R.id.tv_createInfo)
        val create = info.next(CreateStoreInfoActivity::class)
        sent("mmtv2-user/fore/shop/createStoreInfo")
        create.tap(R.id.tv_submit)
        assertEquals("请上传 店内成列柜位置照", toast())
    }

    /** A withdrawal needs an account, then an amount above 0; the amount is sent as typed. */
    @Test
    fun aWithdrawalNeedsAnAccountAndAnAmount() {
        answer("mmtv2-history/old/sys/account/overview", """{"balanceUsable":"80.00","bankCardNumber":"","bankName":"","earningRecorded":"100.00","earningUnrecorded":"20.00"}""")
        answer("mmtv2-history/old/sys/account/apply_withdraw", "null")
        val earnings = open(EarningsActivity::class)
        earnings.see("80.00")
        earnings.tap(R.id.tv_request)
        assertEquals("请完善账户信息", toast())
        val account = earnings.next(EarningsAccountActivity::class)
        answer("mmtv2-history/old/sys/account/overview", """{"balanceUsable":"80.00","bankCardNumber":"6222","bankName":"招商","earningRecorded":"100.00","earningUnrecorded":"20.00"}""")
        shadowOf(earnings.activity).receiveResult(account.intent, Activity.RESULT_OK, null)
        await { server.requests("mmtv2-history/old/sys/account/overview").size > 1 }
        earnings.tap(R.id.tv_request)
        earnings.see("招商    6222")
        earnings.tap(R.id.tv_submit)
        assertEquals("请输入提现金额", toast())
        earnings.type(R.id.edit_value, "0")
        earnings.tap(R.id.tv_submit)
        assertEquals("金额必须大于0", toast())
        earnings.type(R.id.edit_value, "50.5")
        earnings.tap(R.id.tv_submit)
        assertEquals("50.5", sent("mmtv2-history/old/sys/account/apply_withdraw").getString("amount"))
    }
}
