/*
 * Wraps a fetched access token as an HTTP result whose payload is the entity itself.
 */
package com.belravex.store.entity.other

import com.zhusx.core.interfaces.IHttpResult

data class AccessTokenEntity(
    val access_token: String,
    val expires_in: Int
) : IHttpResult<AccessTokenEntity> {
    override fun isSuccess(): Boolean {
        // A blank token counts as failure, and the code is always empty.
        return access_token.isNotBlank()
    }

    override fun getCode(): String {
        return ""
    }

    override fun getData(): AccessTokenEntity {
        return this
    }

    override fun getMessage(): String {
        return "拉取accessToken失败"
    }
}
