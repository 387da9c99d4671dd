/*
 * Immutable holder pairing a member's identity and creation time with the goods they took, each
 * with its traceability codes, and one nested reward record.
 */
package com.syrazo.nestle.entity

data class OutboundInfoEntity(
    val createTime: String,
    val goodsTraceabilityList: List<GoodsTraceability>,
    val memberId: String,
    val memberName: String,
    val memberPhone: String,
    val receiveVO: ReceiveVO
) {
    /**
     * One material entry; traceabilityCode is a list, so one material can carry several codes.
     */
    data class GoodsTraceability(
        val materialName: String,
        val materialNumber: String,
        val traceabilityCode: List<String>
    )

    /**
     * Reward record; every field, including isReceive and status, is a String.
     */
    data class ReceiveVO(
        val actEndTime: String,
        val actStartTime: String,
        val createTime: String,
        val isReceive: String,
        val name: String,
        val redeemCode: String,
        val rewardName: String,
        val rewardRuleType: String,
        val status: String,
        val statusDesc: String
    )
}
