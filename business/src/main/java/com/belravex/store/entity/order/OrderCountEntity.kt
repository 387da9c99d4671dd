/*
 * Holds order counts per status, each kept as a String rather than a number.
 */
package com.belravex.store.entity.order

data class OrderCountEntity(
    val afterSaleCount: String,
    val haveFinishedCount: String,
    val waitEndCount: String,
    val waitPayCount: String,
    val waitReceiveCount: String,
    val waitSendCount: String
)
