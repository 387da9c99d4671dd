/*
 * Immutable user record holding the username, shop member type and token.
 */
package com.belravex.store.entity.user

data class UserEntity(
    val shopMemberType: String,
    val token: String,
    val username: String,
)
