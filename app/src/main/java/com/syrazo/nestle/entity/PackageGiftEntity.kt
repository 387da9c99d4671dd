/*
 * Holds one package-gift promotion as plain strings: its activity period, rule and prices, plus
 * the nested goods that make up the bundle.
 */
package com.syrazo.nestle.entity

data class PackageGiftEntity(
    val actEndTime: String,
    val actId: String,
    val actName: String,
    val actStartTime: String,
    val discount: String,
    val goodsList: List<Goods>,
    val priceBundle: String,
    val priceOriginal: String,
    val ruleDetail: String,
    val ruleId: String,
    val ruleImage: String,
    val ruleName: String
) {
    /**
     * Every field of a bundled item, including its quantity, prices and expiry date, is typed
     * String.
     */
    data class Goods(
        val bundleNumber: String,
        val discountMoney: String,
        val expiryDate: String,
        val frontCoverImage: String,
        val goodsName: String,
        val priceOriginal: String,
        val quantity: String
    )
}
