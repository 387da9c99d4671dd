package com.syrazo.nestle.entity

/**
 * The ways an order can be paid. Payment id "1" is a bank transfer to the account in its first
 * detail, "7" quick payment with the store's bound card.
 */
data class PayPreviewEntity(
    val paymentList: MutableList<Payment>?
) {
    data class Payment(
        val id: String,
        val paymentName: String?,
        val details: MutableList<Detail>?
    )

    /**
     * A receiving account (accountName, accountNumber, bankName) or a bound card (bankType "1"
     * debit, "2" credit).
     */
    data class Detail(
        val id: String?,
        val accountName: String?,
        val accountNumber: String?,
        val bankName: String?,
        val bankType: String?,
        val bankAccountCode: String
    )
}
