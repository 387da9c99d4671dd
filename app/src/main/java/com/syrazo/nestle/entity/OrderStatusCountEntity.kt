package com.syrazo.nestle.entity

/**
 * How many orders are in one status ("20" unpaid, "30" unsent, "40" unreceived, "100" done).
 */
data class OrderStatusCountEntity(
    val status: String?,
    val orderCount: Int
)
