/*
 * Pairs an account and password in an immutable value that Java serialization can write.
 */
package com.belravex.store.entity.user

import java.io.Serializable

data class CreateAccountEntity(
    val account: String,
    val password: String
) :Serializable
