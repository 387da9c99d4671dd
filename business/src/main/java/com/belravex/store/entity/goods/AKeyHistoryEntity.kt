/*
 * Supplies Page as the type argument of BasePageEntity, which carries these operation records.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 * @describe 一建操作记录
 */
class AKeyHistoryEntity : BasePageEntity<AKeyHistoryEntity.Page>() {
    /**
     * Eight non-null String fields: time and value stay unparsed text, and as a data class it
     * compares field by field.
     */
    data class Page(
        val incomeType: String,
        val operatorBrand: String,
        val operatorContent: String,
        val operatorGoodsType: String,
        val operatorTime: String,
        val operatorTradeType: String,
        val operatorType: String,
        val operatorValue: String
    )
}
