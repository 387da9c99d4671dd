/*
 * Immutable holder for one activity record, with every scalar field typed as String, a list of
 * nested Goods entries and a list of strings.
 */
package com.syrazo.nestle.entity

/**
 * Price, count and limit fields are plain Strings, so callers must parse them before doing
 * arithmetic or comparisons.
 */
data class GroupGoodsInfoEntity(
    val actEndTime: String,
    val actId: String,
    val actName: String,
    val actStartTime: String,
    val discount: String,
    val errorMsg: String,
    val freightBatchSn: String,
    val goodsList: List<Goods>,
    val inventoryNumber: String,
    val limitNumber: String,
    val priceBundle: String,
    val priceOriginal: String,
    val qualityList: List<String>,
    val ruleDetail: String,
    val ruleId: String,
    val ruleImage: String,
    val ruleName: String,
    val ruleOrderTotal: String,
    val shopActOrderTotal: String,
    val stockNum: String,
    val userLimitNumber: String,
) {
    /**
     * Each entry keeps its own priceOriginal, separate from the outer one.
     */
    data class Goods(
        val bundleNumber: String,
        val frontCoverImage: String,
        val goodsName: String,
        val priceOriginal: String,
        val expiryDate: String,
        val quantity: String,
    )
}
