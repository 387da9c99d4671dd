/*
 * Fixes BasePageEntity's type parameter to the nested Item and adds no members of its own.
 */
package com.syrazo.nestle.entity

class GroupGoodsEntity : BasePageEntity<GroupGoodsEntity.Item>() {
    /**
     * Times, prices and discount are kept as Strings, so comparing or computing with them needs
     * parsing first.
     */
    data class Item(
        val actEndTime: String,
        val actId: String,
        val actName: String,
        val actStartTime: String,
        val discount: String,
        val priceBundle: String,
        val priceOriginal: String,
        val ruleId: String,
        val ruleImage: String,
        val ruleName: String
    )
}
