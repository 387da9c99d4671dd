package com.belravex.store

import com.belravex.store.ui.store.EarningsAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import shopserver.ShopServerRunner

/** B7: the store's settings, staff, clients and earnings. */
@RunWith(ShopServerRunner::class)
class StoreTest {

    @Before
    fun signedIn() = user("4")

    /** With no account yet, the whole form can be filled on the small screen; a wrong id number is refused, then the account is added. */
    @Test
    fun aNewEarningsAccountChecksTheIdNumberAndIsAdded() {
        answer("mmtv2-history/old/sys/bank/info", "null")
        answer("mmtv2-history/old/sys/bank/add", "null")
        val account = open(EarningsAccountActivity::class)
        await { server.requests("mmtv2-history/old/sys/bank/info").isNotEmpty() }
        account.type(R.id.edit_name, "Ann")
        account.type(R.id.edit_bankName, "招商")
        account.type(R.id.edit_bankNo, "6222000011112222")
        account.type(R.id.edit_phone, "13800000000")
        account.type(R.id.edit_identity, "110101199003071234")
        account.tap(R.id.tv_submit)
        assertEquals("身份证号码输入不正确", toast())
        account.type(R.id.edit_identity, "110101199003071233")
        account.tap(R.id.tv_submit)
        val body = sent("mmtv2-history/old/sys/bank/add")
        assertEquals("Ann 6222000011112222 110101199003071233", body.getString("accountName") + " " + body.getString("bankCardNumber") + " " + body.getString("payeeIdCard"))
        awaitToast("ok-add")
    }
}
