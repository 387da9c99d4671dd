/*
 * Holds an earnings summary: balances, recorded amounts and bank card details, all as strings.
 */
package com.syrazo.nestle.entity.old

data class OldEarningsEntity(
    val balanceUsable: String,
    val bankCardNumber: String,
    val bankName: String,
    val earningRecorded: String,
    val earningUnrecorded: String
)
