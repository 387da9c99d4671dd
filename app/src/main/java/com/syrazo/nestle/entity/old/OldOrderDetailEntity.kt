/*
 * Holds one order's details as an immutable value: order-level amounts, status, times, consignee
 * and payment fields, plus nested lists of goods lines and logistics entries. Every field is a
 * non-null String, including amounts, counts and flags, so callers must parse any numeric or
 * boolean value themselves.
 */
package com.syrazo.nestle.entity.old

/**
 * As a data class, its equality, hashCode and copy cover every constructor field, including both
 * nested lists.
 */
data class OldOrderDetailEntity(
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
    val payId: String,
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
    val cancelExpiryTime: String,
) {

    /**
     * One goods line of the order, with quantities and prices kept as text.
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
        val thumbImgUrl: String,
    )

    /**
     * One shipment entry, carrying goodsCodeSale and qty like Goods, though nothing here ties the
     * two together.
     */
    data class Logistics(
        val goodsCodeSale: String,
        val providerCode: String,
        val providerName: String,
        val qty: String,
        val thumbImgUrl: String,
        val trackNo: String,
    )
}
