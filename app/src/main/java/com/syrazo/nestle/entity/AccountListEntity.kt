/*
 * Holds one account entry with twelve non-null String properties, all of which also appear in
 * AccountInfoEntity.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Implementing Serializable allows Java serialization, which AccountInfoEntity does not declare.
 */
data class AccountListEntity(
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val isNetSign: String,
    val errorMst: String,
    val mobile: String,
    val isDefault: String,
    val paymentBankNumber: String,
    val personCardImage: String
) : Serializable
