/*
 * Holds one account record as a Kotlin data class with fifteen String properties and no logic
 * beyond the generated equality, copy and toString.
 */
package com.syrazo.nestle.entity

/**
 * Every property is non-null, and flags such as isNetSign and isDefault are typed as text rather
 * than Boolean.
 */
data class AccountInfoEntity(
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val isNetSign: String,
    val errorMst: String,
    val authorizeFileUrl: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val idCardFrontImage: String,
    val idCardBackImage: String,
    val mobile: String,
    val isDefault: String,
    val paymentBankNumber: String,
    val personCardImage: String

)
