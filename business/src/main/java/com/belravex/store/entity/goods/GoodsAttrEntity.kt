/*
 * Immutable data holders for one sale item: the item holds its batches, and each batch holds its
 * pack price entries, with quantities and prices kept as strings.
 */
package com.belravex.store.entity.goods

data class GoodsAttrEntity(
    val basicUnit: String,
    val batchVOList: List<BatchVO>,
    val goodsCodeSale: String,
    val goodsNameSale: String,
    val goodsSalePictureUrl: String,
    val saleId: String
){
    /**
     * One batch of the item, with its own expiry date, quantities and packs.
     */
    data class BatchVO(
        val availableQuantity: String,
        val expireDate: String,
        val freezeQuantity: String,
        val inQuantity: String,
        val packList: List<Pack>,
        val saleBatchNo: String
    )

    /**
     * Only startQuantity and limitQuantity are Int; every other amount here is a string.
     */
    data class Pack(
        val limitQuantity: Int,
        val quantity: String,
        val salePrice: String,
        val showSaleTaxesPrice: String,
        val startQuantity: Int,
        val taxes: String,
        val unitPrice: String,
        val showUnitTaxesPrice: String
    )
}
