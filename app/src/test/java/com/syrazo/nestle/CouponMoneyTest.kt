package com.syrazo.nestle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.ui.user.BankAccountEditActivity
import com.syrazo.nestle.ui.user.BankAccountInfoActivity
import com.syrazo.nestle.ui.user.CouponActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files
import java.time.Duration

/** N14 coupons and N15 money: the coupon screen and the withdrawal accounts the mine tab's 提现账户 opens. */
@RunWith(ShopServerRunner::class)
class CouponMoneyTest {
    private val server = ShopServer.shared()
    private val account = "mmtv2-user/fore/account"

    private fun answer(path: String, data: String, message: String = "") =
        server.put(path, """{"success":true,"code":"200","message":"$message","data":$data}""")

    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return condition()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    private fun sent(path: String) = JSONObject(server.requests(path).last().body)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        UserInfoManager.user = LoginEntity("t-1", "003", "Ann", "1", null)
    }

    @Test
    fun aCouponIsClaimedWithTheServersMessage() {
        val coupon = "mmtv2-activity/activity/new/coupon"
        answer("$coupon/shopWaitCouponList", """[{"couponId":"C1","couponName":"满减券A","couponType":"1","moneyMin":"99.9","discountMoney":"10.50"},
            {"couponId":"C2","couponName":"折扣券B","couponType":"3","moneyMin":"50","discountMoney":"8.5"}]""")
        answer("$coupon/shopRedeemCoupon", "null", "领取成功啦")
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { list.childCount == 2 })
        assertEquals("满99元可用", list.getChildAt(0).findViewById<TextView>(R.id.tv_rule).text.toString())
        list.getChildAt(1).findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "领取成功啦" })
        assertEquals("C2", sent("$coupon/shopRedeemCoupon").getString("id"))
    }

    @Test
    fun accountsAreListedShownAndSaved() {
        answer("$account/bank_card_list", """[{"id":"B1","bankName":"工商银行","bankAccountName":"张小三","bankAccountCode":"6222021234567890"},
            {"id":"B2","bankName":"建设银行","bankAccountName":"安店","bankAccountCode":"6217000011112222"}]""")
        answer("$account/bank_card_info", """{"id":"B2","bankType":"1","bankName":"建设银行","bankAccountName":"安店",
            "bankAccountCode":"6217000011112222","paymentBankNumber":"105100000017","isNetSign":"0"}""")
        answer("$account/bank_card_save", "null", "保存成功")
        val app = RuntimeEnvironment.getApplication()
        val accounts = start<BankAccountActivity>(Intent(app, BankAccountActivity::class.java))
        val list = accounts.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { list.childCount == 2 })
        assertEquals("张*三  6222 **** **** 7890", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.GONE, accounts.findViewById<View>(R.id.layout_bottom).visibility)

        list.getChildAt(1).performClick()
        val info = start<BankAccountInfoActivity>(shadowOf(accounts).nextStartedActivity)
        assertTrue(waitFor { text(info, R.id.tv_bankNo) == "6217000011112222" })
        assertEquals("B2", sent("$account/bank_card_info").getString("id"))
        assertEquals("105100000017", text(info, R.id.tv_bankCode))
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.layout_2).visibility)
        assertEquals(View.GONE, info.findViewById<View>(R.id.layout_1).visibility)

        list.getChildAt(1).findViewById<View>(R.id.tv_edit).performClick()
        val edit = start<BankAccountEditActivity>(shadowOf(accounts).nextStartedActivity)
        assertTrue(waitFor { text(edit, R.id.edit_bankCode) == "105100000017" })
        edit.findViewById<EditText>(R.id.edit_bankName).setText("建设银行北京分行")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(waitFor { edit.isFinishing })
        val saved = sent("$account/bank_card_save")
        assertEquals("B2", saved.getString("id"))
        assertEquals("建设银行北京分行", saved.getString("bankName"))
        assertEquals(1, saved.getInt("bankType"))
    }

    @Test
    fun aNewPrivateAccountNeedsAValidIdCardAndBothConsents() {
        val add = start<BankAccountEditActivity>(Intent(RuntimeEnvironment.getApplication(), BankAccountEditActivity::class.java))
        assertEquals("添加账户", text(add, R.id.tv_titleBar_title))
        listOf(R.id.edit_bankNo to "6222021234567890", R.id.edit_bank to "张小三", R.id.edit_bankName to "工商银行",
            R.id.edit_idCard to "123", R.id.edit_phone to "13800000000").forEach { add.findViewById<EditText>(it.first).setText(it.second) }
        add.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("输入的银行卡开卡身份证号有误，请检查后提交", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.edit_idCard).setText("11010519491231002X")
        add.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请阅读并同意《好活隐私政策》、《好活平台注册协议》和《好活平台须知》", ShadowToast.getTextOfLatestToast())
        add.findViewById<View>(R.id.iv_agree).performClick()
        add.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请勾选并同意平台收集身份证信息及账号信息", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests("$account/bank_card_save").isEmpty())
    }
}
