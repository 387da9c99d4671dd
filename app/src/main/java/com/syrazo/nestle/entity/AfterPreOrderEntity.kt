package com.syrazo.nestle.entity

/**
 * What an order still allows to be returned. The single-goods fields describe the order's goods
 * line; goodsList lists the lines of an order with several.
 */
data class AfterPreOrderEntity(
    val orderSn: String,
    val orderStatus: String,
    val goodsId: String,
    val goodsName: String,
    val goodsImages: String?,
    val attrNames: String,
    val priceRetail: String,
    val paymentAmount: String,
    val refundAmount: String,
    val canRefundNum: Int,
    val remainingReturnableNumber: Int,
    val goodsList: MutableList<Goods>
) {
    data class Goods(
        val goodsId: String,
        val goodsName: String,
        val goodsImages: String?,
        val attrNames: String,
        val priceRetail: String,
        val canRefundNum: Int
    )
}
