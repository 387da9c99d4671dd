/*
 * Holds the signed-in user and two store records as properties delegated to ObjectAttr, and
 * derives login and visitor status from the user. exit sets all three to null, then calls
 * SystemExitManager.exitSystem and restarts the app through _Intents.
 */
package com.belravex.store.manager

import android.app.Activity

import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.utils.ObjectAttr
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.utils._Intents

object UserInfoManager {

    /**
     * The Retrofit header interceptor reads this on every request to attach its token; null is
     * what isLogin treats as logged out.
     */
    var user: UserEntity?
            by ObjectAttr(UserEntity::class.java)

    /**
     * True only when a user exists and its shopMemberType equals "1"; a null user compares null
     * against "1" and yields false.
     */
    val isVisitor: Boolean
            get() = "1" == user?.shopMemberType

    val isLogin: Boolean
            get() = user != null

    // the same values for callers that use the accessor form
    @JvmName("checkVisitor") fun isVisitor() = isVisitor
    @JvmName("checkLogin") fun isLogin() = isLogin
    @JvmName("userOf") fun getUser() = user
    @JvmName("putUser") fun setUser(value: UserEntity?) { user = value }
    @JvmName("storeOf") fun getStore() = store
    @JvmName("putStore") fun setStore(value: VdianInfoEntity?) { store = value }
    @JvmName("vStoreOf") fun getVStore() = vStore
    @JvmName("putVStore") fun setVStore(value: StoreInfoEntity?) { vStore = value }

    var store: VdianInfoEntity?
            by ObjectAttr(VdianInfoEntity::class.java)

    var vStore: StoreInfoEntity?
            by ObjectAttr(StoreInfoEntity::class.java)


    /**
     * The properties are cleared before the exit and restart calls, so code that runs after them
     * reads null for the user and both stores.
     */
    fun exit(activity: Activity) {
        user = null
        store = null
        vStore = null
        SystemExitManager.exitSystem(false)
        _Intents.restartRunApp(activity)
    }
}
