/*
 * Models a paged list of shelf admission rules, parameterising BasePageEntity with the nested Item
 * type for each rule.
 */
package com.syrazo.nestle.entity

/**
 * 货架准入数据
 *
 */
class GoodsControlRuleEntity: BasePageEntity<GoodsControlRuleEntity.Item>(){
    /**
     * One rule record, in which every field, including start, end and status, is kept as a String.
     */
    data class Item(
        val createName: String,

        val createTime: String,

        val end: String,

        val id: String,

        val ruleImage: String,

        val ruleName: String,

        val start: String,

        val status: String,

        val updateName: String,

        val updateTime: String
    )
}
