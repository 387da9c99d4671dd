/*
 * Holds one order's details as immutable values: order-level fields, a list of purchased goods and
 * a list of shipment records. Every field is a non-null String, including amounts, times and
 * flag-like values, so callers must parse numbers, dates and booleans themselves.
 */
package com.belravex.store.entity.order

/**
 * Being a data class, equality and copy cover all fields, including both nested lists.
 */
data class OrderDetailEntity(
    val activityDiscount: String,
    val tradeMode: String,
    val bonusDiscount: String,
    val totalDiscount: String,
    val closedTime: String,
    val completeTime: String,
    val consignee: String,
    val consigneeMobile: String,
    val createTime: String,
    val fullAddress: String,
    val goodsAmount: String,
    val goodsList: List<Goods>,
    val id: String,
    val logisticsList: List<Logistics>,
    val orderSn: String,
    val orderStatus: String,
    val orderStatusDisplayName: String,
    val payAmount: String,
    val payType: String,
    val payTime: String,
    val shippedTime: String,
    val shippingFee: String,
    val totalTax: String,
    val transactionNo: String,
    val userRemark: String,
    val earning: String,
    val allowCancelByBusinessUser: String,
    val promotionUserTypeName: String,
    val promotionUserType: String,
    val promotionUsername: String,
    val tradeModeName: String,
    val payVoucher: String,
    val cancelExpiryTime: String
) {
    /**
     * One purchased line item. Price, quantity and expiry are kept as text, unvalidated.
     */
    data class Goods(
        val categorySnapshot: String,
        val expiryDate: String,
        val finalPrice: String,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val isMilk: String,
        val maxApplyCount: String,
        val qty: String,
        val spec: String,
        val specQty: String,
        val specName: String,
        val thumbImgUrl: String
    )

    /**
     * One shipment record. It shares goodsCodeSale and thumbImgUrl with Goods, but nothing here
     * links the two lists.
     */
    data class Logistics(
        val goodsCodeSale: String,
        val providerCode: String,
        val providerName: String,
        val qty: String,
        val thumbImgUrl: String,
        val trackNo: String
    )
}
