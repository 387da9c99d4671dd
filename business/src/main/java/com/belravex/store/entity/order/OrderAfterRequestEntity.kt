/*
 * Carries an order's number, status and goods for an after-sale request, with most quantities and
 * prices held as strings.
 */
package com.belravex.store.entity.order

data class OrderAfterRequestEntity(
    val goodsList: List<Goods>,
    val orderSn: String,
    val orderStatus: String
) {
    /**
     * Only count and cause are var, so they can change after construction; count defaults to 0,
     * while cause must be given.
     */
    data class Goods(
        val categorySnapshot: String,
        val expiryDate: String,
        val finalPrice: String,
        val goodsCode: String,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val isMilk: Boolean,
        val maxApplyCount: Int,
        val qty: String,
        val spec: String,
        val specQty: String,
        val thumbImgUrl: String,
        var count: Int = 0,
        var cause: String
    )
}
