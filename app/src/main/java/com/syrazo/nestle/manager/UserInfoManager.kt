/*
 * Holds the current session in one singleton: the login entity, store info, account name,
 * password, service phone, a gray-theme flag and a temporary token. All of these but tempToken are
 * delegated properties. isLogin, isStoreMainAccount and isChildStoreNoBuyPermission are derived
 * from user and store on each read. exit and deleteUserInfo null user, store, serviceTel and
 * tempToken. exit also clears WebView storage and cookies, then 200 ms later on the main looper
 * calls SystemExitManager and opens TempMainActivity. The JvmName functions expose the same
 * members as calls.
 */
package com.syrazo.nestle.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.ui.main.temp.TempMainActivity
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.kotlin.BooleanAttr
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.ObjectAttr
import com.zhusx.kotlin.StringAttr

object UserInfoManager {

    //用户信息
    var user by ObjectAttr<LoginEntity>()

    //门店信息
    var store by ObjectAttr<StoreInfoEntity>()

    //登陆账号
    var userName by StringAttr()

    //密码
    var password by StringAttr()

    //客服电话
    var serviceTel by StringAttr()

    //是否灰色主题
    var isGrayTheme by BooleanAttr()

    /**
     * A plain field rather than a delegated property; exit and deleteUserInfo reset it to null.
     */
    var tempToken :String ?=null

    /**
     * 是否登陆
     */
    val isLogin: Boolean
        get() = user != null

    /**
     * 退出登录
     */
    fun exit(activity: Activity) {
        // When already logged out, nothing is cleared and no restart is posted; userName, password
        // and isGrayTheme are kept either way.
        if (user == null) return
        user = null
        store = null
        serviceTel = null
        tempToken = null
        //清掉webview缓存
        val mWebStorage = WebStorage.getInstance()
        mWebStorage.deleteAllData()
        CookieSyncManager.createInstance(activity)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookies(null)
        cookieManager.removeAllCookie()
        cookieManager.flush()
        // Posted to the main looper, so it runs on the main thread after exit has returned,
        // wherever exit was called from.
        Handler(Looper.getMainLooper()).postDelayed({
            SystemExitManager.exitSystem(false)
            Intents.internalStartActivity(activity, TempMainActivity::class.java, arrayOf())
            activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }, 200)
    }

    /**
     * 清除用户信息: the same values exit clears, without the restart.
     */
    fun deleteUserInfo() {
        user = null
        store = null
        serviceTel = null
        tempToken = null
    }

    // The members above in the call form most screens use
    @JvmName("isLoginCall") fun isLogin() = isLogin
    @JvmName("isStoreMainAccountCall") fun isStoreMainAccount() = isStoreMainAccount
    @JvmName("isChildStoreNoBuyPermissionCall") fun isChildStoreNoBuyPermission() = isChildStoreNoBuyPermission
    @JvmName("isGrayThemeCall") fun isGrayTheme() = isGrayTheme
    @JvmName("getStoreCall") fun getStore() = store
    @JvmName("setStoreCall") fun setStore(value: StoreInfoEntity?) { store = value }
    @JvmName("setUserCall") fun setUser(value: LoginEntity?) { user = value }
    @JvmName("setTempTokenCall") fun setTempToken(value: String?) { tempToken = value }
    @JvmName("setPasswordCall") fun setPassword(value: String?) { password = value }
    @JvmName("setServiceTelCall") fun setServiceTel(value: String?) { serviceTel = value }
    @JvmName("setGrayThemeCall") fun setGrayTheme(value: Boolean) { isGrayTheme = value }

    //是否是门店主账号
    val isStoreMainAccount: Boolean
        get() {
            if (user == null) return false
            //角色码 003 为门店主账号
            return user?.roleCode == "003"
        }

    //子店是否无采购权限
    val isChildStoreNoBuyPermission :Boolean
        get(){
            // With no store the comparison is null == "0", so the result is false.
            return store?.isProcure == "0"//0无采购权限
        }
}
