/*
 * Holds one sale item's codes, name, picture and type/value fields, plus a list of per-spec price,
 * profit and tax ranges, every one kept as a string.
 */
package com.belravex.store.entity.goods

data class GoodsChangePriceEntity(
    val goodsCodeSale: String,
    val goodsNameSale: String,

    val goodsSaleId: String,
    val goodsSalePictureUrl: String,
    val goodsSpecList: List<GoodsSpec>,
    val remitType: String,
    val type: String,
    val value: String

) {
    /**
     * Each range is a min/max pair. Only value is a nullable var, so it can be set or cleared on
     * an existing spec while the other fields stay fixed.
     */
    data class GoodsSpec(
        val payPriceMax: String,
        val payPriceMin: String,
        val platformPriceMax: String,
        val platformPriceMin: String,
        val profitMax: String,
        val profitMin: String,
        val spec: String,
        val taxesMax: String,
        val taxesMin: String,
        val type: String,
        val unitPriceMax: String,
        var value: String?,
        val unitPriceMin: String
    )
}
