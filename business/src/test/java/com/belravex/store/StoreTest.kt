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
}
