/*
 * Holds one task's data as nested data classes: the task record with its agreement, goods,
 * requirement stages and shop orders. Most fields, including counts, prices and flags such as
 * hasMaterial, are strings, so callers parse them themselves.
 */
package com.syrazo.nestle.entity

import com.syrazo.nestle.adapter.UploadDemoStrAdapter

/**
 * Only hasBeenSign is a var, so the sign state can change in place; being nullable, readers must
 * treat null apart from false.
 */
data class TaskInfoEntity(
    val agreementId: String,
    val agreementContent: String,
    val agreementTitle: String,
    val agreementSignTime: String,
    var hasBeenSign: Boolean?,
    val signOrNot: Boolean?,
    val auditRemark: String,
    val activityGoods: List<ActivityGood>,
    val count: String,
    val displayActivityApplicationAppAction: String,
    val displayActivityFor: String,
    val hasMaterial: String,
    val hasReward: String,
    val endTime: String,
    val expired: Boolean,
    val id: String,
    val imgCover: String,
    val logisticsNum: String,
    val name: String,
    val remarkForReward: String,
    val remarkForThreshold: String,
    val requirements: List<Requirement>,
    val rewardsExecStatus: String,
    val rewardsExecTime: String,
    val shopOrderBuyCount: String,
    val thresholdType: String,
    val shopOrders: List<ShopOrder>,
    val signUp: Boolean,
    val signUpStatus: String,
    val signUpStatusDesc: String,
    val startTime: String,
    val status: String,
    val statusDesc: String,
    val submitNo: String,
    val tskNo: String
) {
    data class ActivityGood(
        val displayActivityId: String,
        val goodsCode: String,
        val goodsId: String,
        val goodsBatchId: String,
        val frontCoverImage: String,
        val goodsName: String,
        val id: String,
        val price: String,
        val nonBatch: String,
        val taxes: String,
        val tradeModeName: String,
        val tradeType: String,
        val rewardsExecStatus: String,
        val rewardsExecTime: String,
        val shopOrderBuyCount: String
    )

    data class ShopOrder(
        val buyCount: String,
        val createTime: String,
        val orderCode: String
    )

    /**
     * imgs is mutable and adapter is a var, so an upload adapter can be attached per item; as a
     * constructor property, adapter takes part in equals, hashCode and copy.
     */
    data class TheseRequirement(
        val desc: String,
        val img: String,
        val imgs: MutableList<String>,
        val requirementName: String,
        var adapter: UploadDemoStrAdapter?
    )

    /**
     * Groups one stage's items under theseRequirements with that stage's audit status and remark.
     */
    data class Requirement(
        val applicationAuditStatus: String,
        val auditRemark: String,
        val stageName: String,
        val theseRequirements: List<TheseRequirement>,
        val whenSubmit: String,
        val firstSubmit: String
    )
}
