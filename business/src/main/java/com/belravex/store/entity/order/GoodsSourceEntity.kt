/*
 * Holds customs clearance data for goods, with declaration images as a string list.
 */
package com.belravex.store.entity.order

data class GoodsSourceEntity(
    val clearanceNo: String,
    val customsCode: String,
    val declarationImages: List<String>,
    val goodsName: String
)
