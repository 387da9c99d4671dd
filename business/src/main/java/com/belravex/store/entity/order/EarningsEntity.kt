/*
 * Carries usable balance, bank card and recorded and unrecorded earnings, all as strings.
 */
package com.belravex.store.entity.order

data class EarningsEntity(
    val balanceUsable: String,
    val bankCardNumber: String,
    val bankName: String,
    val earningRecorded: String,
    val earningUnrecorded: String
)
