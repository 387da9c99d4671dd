/*
 * Defines a paged result whose elements are the nested Item, passed as BasePageEntity's type
 * parameter.
 */
package com.syrazo.nestle.entity

class ControlHistoryEntity : BasePageEntity<ControlHistoryEntity.Item>() {
    /**
     * All fields are non-null read-only Strings, so prices, times and ids stay text and cannot
     * change after construction.
     */
    data class Item(
        val createTime: String,
        val end: String,
        val auditTimeStr: String,
        val goodsCode: String,
        val goodsId: String,
        val frontCoverImage: String,
        val goodsName: String,
        val id: String,
        val goodsBatchId: String,
        val price: String,
        val priceB2bOriginal: String,
        val priceType: String,
        val remarks: String,
        val reviewerName: String,
        val ruleId: String,
        val ruleImage: String,
        val ruleName: String,
        val start: String,
        val status: String
    )
}
