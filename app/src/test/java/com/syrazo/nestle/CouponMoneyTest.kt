/*
 * Checks the coupon and withdrawal-account screens against canned replies. It covers the coupon
 * rule text and claim request, the account list's masking and empty state, and the account detail
 * and edit round trip. It also covers the checks a new private account must pass before saving,
 * and that a rebuilt coupon screen reloads both its lists once.
 */
package com.syrazo.nestle

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.ui.user.BankAccountEditActivity
import com.syrazo.nestle.ui.user.BankAccountInfoActivity
import com.syrazo.nestle.ui.user.CouponActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner

/** Coupons and money: the coupon screen and the withdrawal accounts the mine tab's 提现账户 opens. */
@RunWith(ShopServerRunner::class)
class CouponMoneyTest {
    private val server = ShopServer.shared()
    private val account = "mmtv2-user/fore/account"

    @Before
    fun data() = reset()

    @Test
    fun aCouponIsClaimedWithTheServersMessage() {
        val coupon = "mmtv2-activity/activity/new/coupon"
        answer("$coupon/shopWaitCouponList", """[{"couponId":"C1","couponName":"满减券A","couponType":"1","moneyMin":"99.9","discountMoney":"10.50"},
            {"couponId":"C2","couponName":"折扣券B","couponType":"3","moneyMin":"50","discountMoney":"8.5"}]""")
        // The toast asserted below must equal this reply's message, so the screen shows the
        // server's text instead of one of its own.
        answer("$coupon/shopRedeemCoupon", "null", "领取成功啦")
        val screen = open(CouponActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        settle { list.childCount == 2 }
        // The minimum 99.9 is shown as 99, so the rule drops the fraction rather than rounding it.
        assertEquals("满99元可用", list.getChildAt(0).findViewById<TextView>(R.id.tv_rule).text.toString())
        list.getChildAt(1).findViewById<View>(R.id.tv_confirm).performClick()
        settle { ShadowToast.getTextOfLatestToast() == "领取成功啦" }
        // Claiming the second row sends its couponId, C2, under the key id.
        assertEquals("C2", sent("$coupon/shopRedeemCoupon").getString("id"))
    }

    @Test
    fun accountsAreListedShownAndSaved() {
        answer("$account/bank_card_list", """[{"id":"B1","bankName":"工商银行","bankAccountName":"张小三","bankAccountCode":"6222021234567890"},
            {"id":"B2","bankName":"建设银行","bankAccountName":"安店","bankAccountCode":"6217000011112222"}]""")
        answer("$account/bank_card_info", """{"id":"B2","bankType":"1","bankName":"建设银行","bankAccountName":"安店",
            "bankAccountCode":"6217000011112222","paymentBankNumber":"105100000017","isNetSign":"0"}""")
        answer("$account/bank_card_save", "null", "保存成功")
        val accounts = open(BankAccountActivity::class.java)
        val list = accounts.findViewById<RecyclerView>(R.id.recyclerView)
        settle { list.childCount == 2 }
        // The holder name keeps its first and last characters, and the card number shows its first
        // and last four digits around two masked groups.
        assertEquals("张*三  6222 **** **** 7890", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // The bottom bar stays hidden while the list has accounts.
        assertEquals(View.GONE, accounts.findViewById<View>(R.id.layout_bottom).visibility)

        list.getChildAt(1).performClick()
        val info = next(accounts, BankAccountInfoActivity::class.java)
        settle { info.text(R.id.tv_bankNo) == "6217000011112222" }
        assertEquals("B2", sent("$account/bank_card_info").getString("id"))
        assertEquals("105100000017", info.text(R.id.tv_bankCode))
        // bankType 1 shows the second layout and hides the first.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.layout_2).visibility)
        assertEquals(View.GONE, info.findViewById<View>(R.id.layout_1).visibility)

        list.getChildAt(1).findViewById<View>(R.id.tv_edit).performClick()
        val edit = next(accounts, BankAccountEditActivity::class.java)
        settle { edit.text(R.id.edit_bankCode) == "105100000017" }
        edit.findViewById<EditText>(R.id.edit_bankName).setText("建设银行北京分行")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        settle { edit.isFinishing }
        val saved = sent("$account/bank_card_save")
        assertEquals("B2", saved.getString("id"))
        assertEquals("建设银行北京分行", saved.getString("bankName"))
        // The edited account keeps its id and sends bankType as the number 1, though the info
        // reply gave it as a string.
        assertEquals(1, saved.getInt("bankType"))
    }

    @Test
    fun noAccountDataShowsTheEmptyListAndTheAddButton() {
        answer("$account/bank_card_list", "null")
        val accounts = open(BankAccountActivity::class.java)
        // A null list reply shows the empty text, and the bottom bar becomes visible.
        settle { texts(accounts).contains("暂无提现账户记录") }
        assertEquals(View.VISIBLE, accounts.findViewById<View>(R.id.layout_bottom).visibility)
    }

    @Test
    fun aNewPrivateAccountNeedsAValidIdCardAndBothConsents() {
        val add = open(BankAccountEditActivity::class.java)
        assertEquals("添加账户", add.text(R.id.tv_titleBar_title))
        listOf(R.id.edit_bankNo to "6222021234567890", R.id.edit_bank to "张小三", R.id.edit_bankName to "工商银行",
            R.id.edit_idCard to "123", R.id.edit_phone to "13800000000").forEach { add.findViewById<EditText>(it.first).setText(it.second) }
        add.findViewById<View>(R.id.tv_confirm).performClick()
        // A three-digit ID card fails before any consent is checked; the replacement has 18
        // characters ending in X.
        assertEquals("输入的银行卡开卡身份证号有误，请检查后提交", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.edit_idCard).setText("11010519491231002X")
        add.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请阅读并同意《好活隐私政策》、《好活平台注册协议》和《好活平台须知》", ShadowToast.getTextOfLatestToast())
        add.findViewById<View>(R.id.iv_agree).performClick()
        add.findViewById<View>(R.id.tv_confirm).performClick()
        // The consents are checked in turn: ticking iv_agree passes the agreement check and leaves
        // the data-collection consent, and no save request is sent at any step.
        assertEquals("请勾选并同意平台收集身份证信息及账号信息", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests("$account/bank_card_save").isEmpty())
    }

    @Test
    fun couponTabsKeepTheirKindAfterTheScreenIsRebuilt() {
        val coupon = "mmtv2-activity/activity/new/coupon"
        answer("$coupon/shopWaitCouponList", "[]")
        answer("$coupon/shopOrderWaitCouponList", "[]")
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup().also { idle() }
        val before = count("$coupon/shopWaitCouponList") to count("$coupon/shopOrderWaitCouponList")
        screen.recreate()
        idle()
        // Each list must be requested exactly once more after the rebuild; a tab that lost its
        // kind would fetch the other list twice.
        assertEquals(before.first + 1 to before.second + 1, count("$coupon/shopWaitCouponList") to count("$coupon/shopOrderWaitCouponList"))
    }
}
