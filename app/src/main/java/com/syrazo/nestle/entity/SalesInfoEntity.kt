/*
 * Immutable holder for a sales summary, with order count, sale amount and sale number kept as
 * strings, plus a list of per-goods sale entries.
 */
package com.syrazo.nestle.entity

data class SalesInfoEntity(
    val goodsSaleRank: List<GoodsSaleRank>,
    val orderCount: String,
    val saleAmount: String,
    val saleNumber: String
) {
    /**
     * Prices, counts and validity are all Strings, so callers must parse them before doing
     * arithmetic or comparisons.
     */
    data class GoodsSaleRank(
        val priceRetail: String,
        val buyCount: String,
        val termOfValidity: String,
        val quantity: String,
        val attrNames: String,
        val unit: String,
        val retailGoodsId: String,
        val skuId: String,
        val goodsImages: String,
        val goodsName: String
    )
}
