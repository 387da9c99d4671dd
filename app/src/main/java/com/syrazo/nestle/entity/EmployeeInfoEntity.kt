/*
 * One client's profile and order totals; the nullable goodsStatistics list breaks those purchases
 * down by goods.
 */
package com.syrazo.nestle.entity

/**
 * A client's profile and purchases. Amounts and counts are Strings.
 */
data class EmployeeInfoEntity(
    val memberImage: String?,
    val nickName: String?,
    val phone: String?,
    val createTime: String?,
    val firstOrderTime: String?,
    val latelyOrderTime: String?,
    val orderAmount: String?,
    val buySkuCount: String?,
    val buyOrderCount: String?,
    val goodsStatistics: MutableList<Item>?
) {
    /**
     * goodsAmount is the only non-null field, so a missing name or count must be handled.
     */
    data class Item(
        val goodsName: String?,
        val buySkuCount: String?,
        val buyOrderCount: String?,
        val goodsAmount: String
    )
}
