package com.syrazo.nestle.entity

/**
 * Reward activities whose gift vouchers the store can still get. isOpen is local: whether the
 * row shows all its rules.
 */
class GiftUnGetEntity : BasePageEntity<GiftUnGetEntity.Item>() {

    data class Item(
        val rewardName: String?,
        val shopLimit: String?,
        val ruleDetailList: MutableList<RuleDetail>,
        var isOpen: Boolean = false
    )

    /**
     * Recording enterCount of the listed goods gives each gift once; isCapping "1" means without
     * limit.
     */
    data class RuleDetail(
        val isCapping: String?,
        val enterCount: String?,
        val skuList: MutableList<Sku>?,
        val giftList: MutableList<Gift>
    )

    data class Sku(
        val skuName: String?,
        val outboundCount: String?
    )

    data class Gift(
        val giftName: String?
    )
}
