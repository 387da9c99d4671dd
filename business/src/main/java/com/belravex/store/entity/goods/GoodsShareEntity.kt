/*
 * Holds one product's share data, with price and profit kept as strings.
 */
package com.belravex.store.entity.goods

data class GoodsShareEntity(
    val basicUnit: String,
    val goodsCodeSale: String,
    val goodsNameSale: String,
    val goodsSalePictureUrl: String,
    val sharePrice: String,
    val shareProfit: String
)
