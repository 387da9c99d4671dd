/*
 * Describes paged price-change records, each an Item of strings, given to BasePageEntity as its
 * type argument.
 */
package com.syrazo.nestle.entity

class PriceChangeHistoryEntity : BasePageEntity<PriceChangeHistoryEntity.Item>() {
    data class Item(
        val createTime: String,
        val goodsCode: String,
        val goodsId: String,
        val goodsName: String,
        val goodsNumber: String,
        val priceType: String,
        val priceValue: String,
        val remarks: String,
        val status: String,
    )
}
