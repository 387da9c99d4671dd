package com.syrazo.nestle.entity

/**
 * A goods SKU the store can check its purchases of.
 */
data class PurchaseGoodsEntity(
    val skuId: String?,
    val skuName: String?
)
