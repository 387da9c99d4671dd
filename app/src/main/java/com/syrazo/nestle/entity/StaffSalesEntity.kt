package com.syrazo.nestle.entity

/**
 * One clerk's sales figures.
 */
data class StaffSalesEntity(
    val realName: String?,
    val memberCount: String?,
    val saleOrderCount: String?,
    val saleSkuCount: String?,
    val saleOrderAmount: String?,
    val incomeAmount: String?
)
