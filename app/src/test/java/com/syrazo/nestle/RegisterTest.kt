/*
 * Walks a store registration from the login screen through the phone-and-code step to the register
 * form and the status screen, with the shared server answering the SMS, code-check and register
 * paths. form() is the common entry: it first shows a bad phone number is refused, then gets a
 * code and lands on RegisterActivity filled from the code-check answer. fill() supplies a valid
 * value for every typed field, so each refusal in the second test comes from changing a single
 * field.
 */
package com.syrazo.nestle

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.user.LoginActivity
import com.syrazo.nestle.ui.user.RegisterActivity
import com.syrazo.nestle.ui.user.RegisterPwdActivity
import com.syrazo.nestle.ui.user.RegisterStatusActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.nio.file.Files

/** Register a store from the login screen to the status screen, and the form's checks. */
@RunWith(ShopServerRunner::class)
class RegisterTest {
    private val server = ShopServer.shared()

    /** The register form as RegisterPwdActivity opens it after the code check answered. */
    private fun form(): RegisterActivity {
        val login = open(LoginActivity::class.java)
        login.tv_register.performClick()
        // The dialog opened by tv_register must be confirmed before the phone-and-code screen
        // starts.
        tap(dialog().findViewById(R.id.tv_confirm))
        val code = next(login, RegisterPwdActivity::class.java)
        // 12345678901 has 11 digits yet is refused with the wrong-number toast.
        code.type(R.id.edit_phone, "12345678901")
        code.type(R.id.edit_code, "111111")
        code.tap(R.id.tv_confirm)
        assertEquals("手机号有误，请重新输入", ShadowToast.getTextOfLatestToast())
        code.type(R.id.edit_phone, "13700000000")
        code.tap(R.id.tv_getCode)
        // This toast text is the message the sendSmsCode answer carries, so seeing it means the
        // code request came back.
        settle("no code") { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        code.tap(R.id.tv_confirm)
        return next(code, RegisterActivity::class.java)
    }

    private fun RegisterActivity.fill() {
        type(R.id.edit_name, "Bo"); type(R.id.edit_weixn, "wx_bo")
        type(R.id.edit_pwd, "Abc123"); type(R.id.edit_pwd2, "Abc123")
        type(R.id.edit_registerCodePhone, "13600000000"); type(R.id.edit_storeName, "Bo母婴店")
        type(R.id.edit_address, "人民路100号门面"); type(R.id.edit_legalNumber, "11010519491231002X")
    }

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        server.put("mmtv2-user/account/sendSmsCode", ok("null", "验证码已发送"))
        // The code-check answer supplies the phone, area names and codes, and license fields that
        // the form shows and later sends with the register request.
        server.put("mmtv2-user/fore/shop/checkSmsCode", ok("""{"userName":"13700000000","smsCode":"111111","status":1,"shopRegType":"Shop",
            "areaCode1":"110000","areaCode2":"110100","areaCode3":"110105","areaName1":"北京市","areaName2":"北京市","areaName3":"朝阳区",
            "shopLicenseImg":"http://127.0.0.1/lic.png","shopLicenseName":"Bo母婴","shopLicenseNumber":"91110000MA0000000X","legalPersonName":"Bo"}"""))
        server.put("mmtv2-user/fore/shop/register", ok("null"))
        // These globals are set before every test so each one starts from the same values.
        Constant.isAgreePrivate = true
        Constant.hasAgreeUpdate = false
        Constant.hasCheckVersion = true
        UserInfoManager.user = null
    }

    @Test
    fun aStoreIsRegisteredFromTheLoginScreenToTheStatusScreen() {
        val form = form()
        assertEquals("APP_REGISTER", sent("mmtv2-user/account/sendSmsCode", 0).getString("scene"))
        assertEquals("13700000000", form.findViewById<TextView>(R.id.tv_phone).text.toString())
        // The three area names from the code-check answer are shown joined by single spaces.
        assertEquals("北京市 北京市 朝阳区", form.findViewById<TextView>(R.id.tv_address).text.toString())
        form.fill()
        form.tap(R.id.tv_submit)
        // Without ticking layout_check, submit stops at this consent toast.
        assertEquals("需同意同意平台收集本人的手机号及身份证件相关信息，用于实名认证", ShadowToast.getTextOfLatestToast())
        form.tap(R.id.layout_check)
        form.tap(R.id.tv_submit)
        val status = next(form, RegisterStatusActivity::class.java)
        val registered = sent("mmtv2-user/fore/shop/register", 0)
        // Values typed into the form, values from the code-check answer, and shopType 2, which
        // none of the typed fields supplies, must all reach the register request.
        for ((key, value) in listOf("userName" to "13700000000", "smsCode" to "111111", "shopName" to "Bo母婴店", "shopType" to "2",
                "shopRegType" to "Shop", "weChatId" to "wx_bo", "salesmanPhone" to "13600000000", "areaCode3" to "110105",
                "shopLicenseImg" to "http://127.0.0.1/lic.png", "idCardNumber" to "11010519491231002X")) {
            assertEquals(key, value, registered.getString(key))
        }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The advert request is sent after the status screen opens, with areaCode1 as
        // provinceCode.
        settle("no advert request") { server.requests("mmtv2-misc/advert/getRegAdv").isNotEmpty() }
        assertEquals("110000", sent("mmtv2-misc/advert/getRegAdv", 0).getString("provinceCode"))
        assertTrue(!status.isFinishing)
    }

    @Test
    fun theFormRefusesAWeakPasswordAnIncompleteAddressAndABadIdNumber() {
        val form = form()
        form.fill()
        form.tap(R.id.layout_check)
        // Cases in order. abc123 has no upper-case letter. Abc1234 in the second field differs
        // from Abc123. The two addresses are refused with different messages. The ID number
        // differs from fill()'s only in its last character.
        val refused = listOf(
            Triple(R.id.edit_pwd, "abc123", "密码6-10位，需要包含大小写字母+数字"),
            Triple(R.id.edit_pwd2, "Abc1234", "输入的两次密码不一致"),
            Triple(R.id.edit_address, "12345", "请输入完整详细地址"),
            Triple(R.id.edit_address, "123456", "详细地址输入有误"),
            Triple(R.id.edit_legalNumber, "110105194912310021", "输入的法人身份证号有误，请检查后提交"))
        for ((field, value, message) in refused) {
            // Each case saves the field's valid value and restores it afterwards, so the next case
            // fails only on its own field.
            val kept = form.findViewById<EditText>(field).text.toString()
            form.type(field, value)
            form.tap(R.id.tv_submit)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            form.type(field, kept)
        }
        // No refused submit may have reached the register path.
        assertTrue(server.requests("mmtv2-user/fore/shop/register").isEmpty())
    }
}
