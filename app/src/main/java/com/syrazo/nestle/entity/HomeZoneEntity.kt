/*
 * Holds one home-page ad zone and the goods it lists as immutable data, with every field, prices
 * and flags included, typed as a non-null String.
 */
package com.syrazo.nestle.entity

data class HomeZoneEntity(
    val adFrontCoverImage: String,
    val adName: String,
    val goodsList:List<Goods>,
    val groupId: String,
    val id: String
) {
    /**
     * Price, quantity, commission and similar fields are strings, so they must be parsed before
     * any arithmetic or comparison by value.
     */
    data class Goods(
        val attrNames: String,
        val batchSn: String,
        val employeeCommission: String,
        val frontCoverImage: String,
        val goodsBatchId: String,
        val goodsGrade: String,
        val goodsId: String,
        val goodsName: String,
        val goodsType: String,
        val havePackage: String,
        val haveSpecialOffer: String,
        val hsCode: String,
        val nonBatch: String,
        val price: String,
        val priceOriginal: String,
        val priceRetail: String,
        val profit: String,
        val quantity: String,
        val salesVolume: String,
        val shopCommission: String,
        val skuId: String,
        val spuId: String,
        val taxes: String,
        val tradeType: String
    )
}
