/*
 * Sends LoadData requests to the in-process ShopServer and checks two things: what each Api puts
 * on the wire, and what its listener hears back. Each test stubs a path, attaches a listener
 * through listen, and fires _refreshData or _reLoadData. It then polls with await until the
 * listener holds a result or an error. body and server.requests read the recorded requests back by
 * path and index, so index 0 is the first call to that path within the test.
 */
package com.belravex.store

import android.os.Looper
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import shopserver.ShopServerRunner
import java.io.File
import java.nio.file.Files

/** business's LoadData: each Api goes to its path with the caller's fields and its own fixed ones. */
@RunWith(ShopServerRunner::class)
class LoadDataTest {
    private val server = ShopServer.shared()

    /** What a request's listener heard: the result, or the error message. */
    private class Heard<T>(var result: IHttpResult<T>? = null, var error: String? = null, var apiError: Boolean = false)

    /**
     * On success only result is filled; on failure only error and apiError are filled. So await
     * can stop as soon as either result or error is non-null.
     */
    private fun <T> listen(data: LoadData<T>): Heard<T> {
        val heard = Heard<T>()
        data._setOnLoadingListener(object : SimpleRequestListener<T>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
                heard.result = result
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String) {
                heard.error = errorMessage
                heard.apiError = isAPIError
            }
        })
        return heard
    }

    /**
     * Runs the Robolectric main looper every 10 ms so posted callbacks get delivered, for at most
     * 10 000 ms. On timeout it returns quietly, and the assertions that follow fail instead.
     */
    private fun <T> await(heard: Heard<T>) {
        val end = System.currentTimeMillis() + 10_000
        while (heard.result == null && heard.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Wraps data in a success envelope (success true, code 200, empty message). data is pasted in
     * raw, so it must already be valid JSON, for example "null".
     */
    private fun answer(path: String, data: String) = server.put(path, """{"success":true,"code":"200","message":"","data":$data}""")

    /**
     * Throws if fewer than index + 1 requests to path were recorded.
     */
    private fun body(path: String, index: Int) = JSONObject(server.requests(path)[index].body)

    @Before
    fun data() {
        server.use(Files.createTempDirectory("shop").toFile())
    }

    @Test
    fun loginSendsTheCallersFieldsAndReadsTheUser() {
        answer("mmtv2-user/account/loginShop", """{"shopMemberType":"3","token":"t1","username":"ann"}""")
        // Clears any signed-in user before the login request goes out.
        UserInfoManager.user = null
        val data = LoadData<UserEntity>(Api.Login)
        val heard = listen(data)
        data._refreshData("username" to "ann", "password" to "secret")
        await(heard)
        assertEquals("3", heard.result!!.data.shopMemberType)
        val sent = body("mmtv2-user/account/loginShop", 0)
        assertEquals("ann", sent.getString("username"))
        assertEquals("secret", sent.getString("password"))
    }

    @Test
    fun listsSendTheNextPageAndTheUsersToken() {
        val path = "mmtv2-history/old/sys/order/owner-page"
        answer(path, """{"pageList":[],"pages":3,"total":0}""")
        UserInfoManager.user = UserEntity("1", "t2", "ann")
        val data = LoadData<OrderListEntity>(Api.OrderList)
        var heard = listen(data)
        data._refreshData("status" to "1", "pageSize" to "5")
        await(heard)
        assertEquals(1, body(path, 0).getInt("pageCurrent"))
        // The caller passed pageSize 5, but the body carries 20, so the Api's own value for this
        // field overrides the caller's.
        assertEquals("20", body(path, 0).getString("pageSize"))
        assertEquals("1", body(path, 0).getString("status"))
        assertEquals(listOf("t2"), server.requests(path)[0].headers["Token"])
        // A new Heard is needed because the old one already holds a result, which would make await
        // return at once.
        heard = listen(data)
        // The first answer reported 3 pages and page 1 was loaded, so this reload is expected to
        // return true and ask for page 2 with the same status.
        assertTrue(data._reLoadData(false))
        await(heard)
        assertEquals(2, body(path, 1).getInt("pageCurrent"))
        assertEquals("1", body(path, 1).getString("status"))
    }

    @Test
    fun uploadsSendTheFileAsAPart() {
        val file = File.createTempFile("photo", ".png").apply { writeText("png") }
        val data = LoadData<Any>(Api.UploadFile)
        val heard = listen(data)
        data._refreshData(file.path)
        await(heard)
        val sent = server.requests("mmtv2-system3rd/file/fileUpload")[0]
        // A file argument turns the request into a multipart body that carries the file name and
        // its bytes.
        assertTrue(sent.headers["Content-type"]!![0].startsWith("multipart/form-data"))
        assertTrue(sent.body.contains("filename=\"${file.name}\"") && sent.body.contains("png"))
    }

    @Test
    fun failuresReportTheServersMessageOrTheHttpError() {
        // A failure envelope: its message must reach onLoadError with isAPIError true.
        server.put("mmtv2-user/account/loginShop", """{"success":false,"code":"500","message":"账号不存在"}""")
        var data = LoadData<UserEntity>(Api.Login)
        var heard = listen(data)
        data._refreshData("username" to "bob")
        await(heard)
        assertEquals("账号不存在", heard.error)
        assertTrue(heard.apiError)
        // LoginForCode's path is not stubbed in this test, so the request fails below the API
        // level. It yields some non-empty message with isAPIError false.
        data = LoadData(Api.LoginForCode)
        heard = listen(data)
        data._refreshData("phone" to "1")
        await(heard)
        assertTrue(heard.error!!.isNotEmpty())
        assertTrue(!heard.apiError)
    }
}
