/*
 * Holds one goods entry with its rule ids and apply status, plus a mutable isSelect flag that
 * defaults to false.
 */
package com.syrazo.nestle.entity

data class GoodsControlInfoEntity(
    val applyStatus: String,
    val frontCoverImage: String,
    val goodsId: String,
    val goodsName: String,
    val id: String,
    val ruleDetailId: String,
    val ruleId: String,
    val remarks: String,
    val tradeModeCode: String,
    var isSelect: Boolean = false
)
