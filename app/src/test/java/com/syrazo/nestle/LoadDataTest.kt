/*
 * Drives LoadData requests against the shared ShopServer and checks three things: the JSON bodies
 * the server recorded, the headers and multipart parts it recorded, and what the request listener
 * reported. Each test starts with a fresh temporary data directory and with no signed-in user or
 * temp token. The test then calls load, which attaches a listener, starts the request and runs the
 * main looper until the listener hears a result or an error. The assertions that follow read the
 * server's recorded requests by path, so load must have returned before they are checked.
 */
package com.syrazo.nestle

import android.os.Looper
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.MsgListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.io.File
import java.nio.file.Files

/** The app's LoadData: each Api goes to its path with the caller's fields and its own fixed ones. */
@RunWith(ShopServerRunner::class)
class LoadDataTest {
    /**
     * A single server serves every test. data() points it at a new temporary directory before each
     * one.
     */
    private val server = ShopServer.shared()

    /** What a request's listener heard: the result, or the error message. */
    private class Heard<T>(var result: IHttpResult<T>? = null, var error: String? = null, var apiError: Boolean = false)

    /**
     * With next true, this asks the same LoadData for its following page and ignores params.
     * Otherwise params go to _refreshData as the caller's fields.
     */
    private fun <T> load(data: LoadData<T>, next: Boolean = false, vararg params: Any): Heard<T> {
        val heard = Heard<T>()
        // The listener is set before the request starts, so the reply's callback lands in heard.
        data._setOnLoadingListener(object : SimpleRequestListener<T>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
                heard.result = result
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isApiError: Boolean, msg: String) {
                heard.error = msg
                heard.apiError = isApiError
            }
        })
        // If _reLoadData returns false, the assertion fails at once instead of waiting out the
        // full ten seconds.
        if (next) assertTrue(data._reLoadData(false)) else data._refreshData(*params)
        // The loop gives up after ten seconds and returns heard with both fields null. The
        // callers' assertions then fail on it.
        val end = System.currentTimeMillis() + 10_000
        while (heard.result == null && heard.error == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs anything the request posted to it. The short sleep lets
            // the reply arrive between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return heard
    }

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
        // Clearing both the user and the temp token keeps a login from an earlier test out of this
        // test's headers.
        UserInfoManager.user = null
        UserInfoManager.tempToken = null
    }

    @Test
    fun fixedFieldsReplaceTheCallers() {
        answer("mmtv2-misc/misc/appVersion/app_version_statistics", "null")
        // Statistics adds its own os and appVersion. The caller's os IOS is replaced by ANDROID,
        // while its type HOME is kept.
        assertTrue(load(LoadData<Void>(Api.Statistics), false, "os" to "IOS", "type" to "HOME").error == null)
        // The filter keeps only bodies that have a type field, and single fails unless exactly one
        // of them does.
        val sent = server.requests("mmtv2-misc/misc/appVersion/app_version_statistics").map { JSONObject(it.body) }.single { it.has("type") }
        assertEquals("3.2.7", sent.getString("appVersion"))
        assertEquals("ANDROID", sent.getString("os"))
        assertEquals("HOME", sent.getString("type"))
        answer("mmtv2-user/account/sendSmsCode", "null")
        load(LoadData<Void>(Api.SendSms), false, "phone" to "13800000000")
        // SendSms adds sysType 2 beside the phone the caller gave.
        assertEquals(2, sent("mmtv2-user/account/sendSmsCode", 0).get("sysType"))
    }

    @Test
    fun callersFieldsMergeFromAMapPairsAndArraysOfPairs() {
        answer("mmtv2-misc/misc/appVersion/app_version_statistics", "null")
        // Fields merge left to right and later keys win. The map gives type HOME and id 1, the
        // pair sets id 2, the array of pairs sets type NEW, and the bare string is dropped. The
        // result is type NEW and id 2 beside the fixed appVersion and os.
        load(LoadData<Void>(Api.Statistics), false, mapOf("type" to "HOME", "id" to 1), "id" to 2, arrayOf("type" to "NEW"), "ignored")
        val sent = server.requests("mmtv2-misc/misc/appVersion/app_version_statistics").map { JSONObject(it.body) }.single { it.has("type") }
        assertEquals("NEW", sent.getString("type"))
        assertEquals(2, sent.getInt("id"))
        assertEquals(setOf("type", "id", "appVersion", "os"), sent.keys().asSequence().toSet())
    }

    @Test
    fun listsSendTheNextPageAndTheUsersToken() {
        val path = "mmtv2-misc/sysMessage/appMsgPage"
        // pages 2 against a first page is what makes hasMoreData true below.
        answer(path, """{"pageList":[{"id":"9","msgTitle":"通知"}],"pages":2,"total":1}""")
        UserInfoManager.user = LoginEntity("t1", "003", "ann", "1", null)
        val data = LoadData<MsgListEntity>(Api.ArticleList)
        // The caller's pageSize 5 is replaced by 20, and a refresh sends pageCurrent 1.
        val first = load(data, false, "type" to "1", "pageSize" to "5")
        assertEquals("通知", first.result!!.data.pageList!![0].msgTitle)
        assertEquals(1, sent(path, 0).getInt("pageCurrent"))
        assertEquals("20", sent(path, 0).getString("pageSize"))
        // The signed-in user's token, t1, goes out as the Token header.
        assertEquals(listOf("t1"), server.requests(path)[0].headers["Token"])
        assertTrue(data.hasMoreData())
        // The next page keeps the earlier caller field type 1 and advances pageCurrent to 2.
        load(data, true)
        assertEquals(2, sent(path, 1).getInt("pageCurrent"))
        assertEquals("1", sent(path, 1).getString("type"))
    }

    @Test
    fun uploadsSendTheFileAsAPart() {
        // The file holds three bytes of text rather than real image data. Only its name in the
        // multipart part is checked.
        val file = File.createTempFile("photo", ".png").apply { writeText("png") }
        answer("mmtv2-system3rd/file/fileUpload", """{"fileUrl":"http://files/1.png"}""")
        // The upload takes the file path as its one parameter.
        val heard = load(LoadData<Any>(Api.UploadFile), false, file.path)
        val sent = server.requests("mmtv2-system3rd/file/fileUpload")[0]
        assertTrue(sent.headers["Content-type"]!![0].startsWith("multipart/form-data"))
        assertTrue(sent.body.contains("filename=\"${file.name}\""))
        assertTrue(heard.result != null)
    }

    @Test
    fun failuresReportTheServersMessageOrTheHttpError() {
        server.put("mmtv2-user/account/loginShop", """{"success":false,"code":"500","message":"账号不存在"}""")
        // A reply with success false is reported as an API error whose message is the server's
        // message text.
        val refused = load(LoadData<LoginEntity>(Api.Login), false, "userName" to "bob")
        assertEquals("账号不存在", refused.error)
        assertTrue(refused.apiError)
        // This test sets no reply for sendSmsCode in its fresh directory, so the failure comes
        // from HTTP. The error text is non-empty and apiError stays false.
        val missing = load(LoadData<Void>(Api.SendSms), false, "phone" to "1")
        assertFalse(missing.error.isNullOrEmpty())
        assertFalse(missing.apiError)
    }
}
