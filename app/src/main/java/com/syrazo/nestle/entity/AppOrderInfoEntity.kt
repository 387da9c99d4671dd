/*
 * Holds one order's details as an immutable data class whose fields are nearly all strings,
 * including money totals, times and status values, so any arithmetic, comparison or date handling
 * needs the caller to parse them. The only non-string scalars are the Int
 * d2bOrderAutoCancelCommission and the Goods buyCount. Nested lists attach line items, discounts,
 * status-change logs and shipment records, and line items can hold further line items, forming a
 * tree.
 */
package com.syrazo.nestle.entity

/**
 * Every property is non-null and has no default, so each value must be supplied at construction;
 * equality and copy are generated from all of these properties together.
 */
data class AppOrderInfoEntity(
    val address: String,
    val areaCode: String,
    val areaNames: String,
    val completeTime: String,
    val createName: String,
    val createTime: String,
    val isPackage: String,
    val discountPackage: String,
    val d2bOrderAutoCancelCommission: Int,
    val detailList: List<AppOrderInfoEntity.Goods>,
    val discountList: List<AppOrderInfoEntity.Discount>,
    val discountCoupon: String,
    val discountLivestream: String,
    val discountTotal: String,
    val finalTotal: String,
    val id: String,
    val isReview: String,
    val livestreamId: String,
    val logList: List<AppOrderInfoEntity.Log>,
    val logisticsVoList: List<AppOrderInfoEntity.LogisticsVoList>,
    val orderCode: String,
    val orderSnPay: String,
    val orderTotal: String,
    val paymentMoney: String,
    val paymentTime: String,
    val paymentType: String,
    val paymentTypeName: String,
    val offlineRejectionReason: String,
    val phone: String,
    val receiver: String,
    val shippingTime: String,
    val shopId: String,
    val shopName: String,
    val status: String,
    val transFee: String,
    val goodsTotal: String,
    val updateName: String,
    val payer: String,
    val payRemark: String,
    val proof: List<String>,
    val placeOrder: String,
    val placeOrderShopId: String,
    val placeOrderShopName: String,
    val placeOrderShopType: String,
    val updateTime: String
) {
    /**
     * One discount entry, with its amount in discountMoney kept as text.
     */
    data class Discount(
        val actDesc: String,
        val actId: String,
        val actId2: String,
        val actName: String,
        val detailId: String,
        val discountMoney: String,
        val id: String,
        val orderCode: String,
        val type: String
    )

    /**
     * One status change, recording both the old and the new status together with their display
     * names.
     */
    data class Log(
        val createTime: String,
        val id: String,
        val operator: String,
        val orderCode: String,
        val remarks: String,
        val statusNew: String,
        val statusNewName: String,
        val statusOld: String,
        val statusOldName: String
    )

    /**
     * One shipment record; isReceived is a string, not a Boolean.
     */
    data class LogisticsVoList(
        val isReceived: String,
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val trackingSn: String
    )

    /**
     * One line item whose own detailList nests further Goods, so visiting every item means
     * recursing, and equality compares the whole subtree; buyCount is an Int while quantity is a
     * string.
     */
    data class Goods(
        val detailList: List<AppOrderInfoEntity.Goods>,
        val attrNames: String,
        val brandName: String,
        val buyCount: Int,
        val categoryNames: String,
        val d2bGoodsId: String,
        val discountPackage: String,
        val goodsArtNo: String,
        val goodsImages: String,
        val goodsName: String,
        val price: String,
        val quantity: String,
        val subTotal: String,
        val termOfValidity: String
    )
}
