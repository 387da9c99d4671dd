/*
 * Holds one rebate rule for a batch; every field, the rebate included, is a non-null String.
 */
package com.syrazo.nestle.entity

data class GoodsRebateEntity(
    val batchSn: String,
    val rebate: String,
    val ruleDesc: String,
    val ruleId: String,
    val ruleName: String
)
