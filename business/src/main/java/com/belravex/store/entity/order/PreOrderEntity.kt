/*
 * Models a pre-order as goods lines plus a share-buy flag; every value, prices and quantities
 * included, is held as a String.
 */
package com.belravex.store.entity.order

data class PreOrderEntity(
    val goodsList: List<Goods>,
    val isShareBuy: String
) {
    data class Goods(
        val finalPrice: String,
        val expiryDate: String,
        val goodsAmount: String,
        val goodsCode: String,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val isModifiedPrice: String,
        var newGoodsAmountWithTax: String?,
        val realQty: String,
        val saleBatchNo: String,
        val spec: String,
        val specName: String,
        val specQty: String,
        val thumbImgUrl: String,
        val totalTax: String,
        val tradeMode: String,
        val wareSeatCode: String
    )
}
