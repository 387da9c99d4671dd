package com.syrazo.nestle.entity

/**
 * A card bound for quick payment. bankType "1" is debit, "2" credit.
 */
data class QuickBankListEntity(
    val id: String?,
    val bankAccountName: String?,
    val bankAccountCode: String,
    val bankCode: String?,
    val bankName: String?,
    val bankType: String?,
    val idCardNumber: String?,
    val isBind: String?,
    val isDefault: String?,
    val mobile: String?
)
