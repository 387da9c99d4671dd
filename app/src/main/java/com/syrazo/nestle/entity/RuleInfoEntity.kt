package com.syrazo.nestle.entity

/**
 * An outbound reward rule: recording ruleCondition units of the listed goods gives each gift.
 * rewardRuleType "1" counts once, "2" adds up; isCapping "1" means without limit.
 */
data class RuleInfoEntity(
    val rewardName: String?,
    val actStartTime: String?,
    val actEndTime: String?,
    val rewardRuleType: String?,
    val isCapping: String?,
    val ruleCondition: String?,
    val skuList: MutableList<Sku>?,
    val giftList: MutableList<Gift>
) {
    data class Sku(
        val materialName: String
    )

    data class Gift(
        val name: String
    )
}
