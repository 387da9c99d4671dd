/*
 * Holds pages of controlled goods, each Item pairing a rule's start and end with its goodsList;
 * hasNextPage counts goods summed over all Items, not the Items themselves.
 */
package com.syrazo.nestle.entity

/**
 * 管控商品
 */
class ControlGoodsEntity : BasePageEntity<ControlGoodsEntity.Item>() {

    /**
     * Item and Goods each carry a mutable isSelect that defaults to false.
     */
    data class Item(
        val end: String,
        val goodsList: MutableList<Goods>,
        val id: String,
        val ruleId: String,
        val ruleName: String,
        val start: String,
        val status: String,
        var isSelect: Boolean = false,
    )

    data class Goods(
        val frontCoverImage: String,
        val goodsId: String,
        val goodsName: String,
        val price: String,
        val priceVipMax: String,
        val priceVipMin: String,
        val remarks: String,
        val ruleId: String,
        val tradeModeCode: String,
        var isSelect: Boolean = false,
    )

    override fun hasNextPage(currentPage: Int): Boolean {
        return if (pageList.isNullOrEmpty()) {
            false
        } else {
            var total = 0
            // goodsList may still be null when filled by deserialization
            pageList?.forEach {
                total += it.goodsList?.size ?: 0
            }

            // True only for exactly 20 goods, so 19 or 21 both give false; currentPage is not
            // read.
            total == 20
        }
    }
}
