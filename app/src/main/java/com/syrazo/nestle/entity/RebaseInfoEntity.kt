/*
 * Holds one rebate activity as strings: its time window, amounts recorded and unrecorded, status
 * and rule text, with lists of covered goods and of orders that earned rebates.
 */
package com.syrazo.nestle.entity

data class RebaseInfoEntity(
    val endTime:String,
    val id:String,
    val leftRebateAmount:String,
    val rebateGoods: List<RebateGoods>,
    val rebateId:String,
    val rebateName:String,
    val rebateOrderList: List<RebateOrder>,
    val rebateStatus:String,
    val rebateStatusDesc:String,
    val rebateRecorded:String,
    val rebateUnRecorded:String,
    val ruleDesc:String,
    val startTime:String,
    val upperLimit:String,
) {
    /**
     * One covered goods entry; price and taxes stay text.
     */
    data class RebateGoods(
        val frontCoverImage:String,
        val goodsCode:String,
        val goodsId:String,
        val goodsBatchId:String,
        val goodsName:String,
        val nonBatch:String,
        val price:String,
        val taxes:String,
        val tradeModeName:String,
        val tradeType:String,
    )

    /**
     * One order's rebate amount and earning status, keyed by order code.
     */
    data class RebateOrder(
        val createTime:String,
        val earningStatus:String,
        val earningStatusDesc:String,
        val orderCode:String,
        val rebateAmount:String,
    )
}
