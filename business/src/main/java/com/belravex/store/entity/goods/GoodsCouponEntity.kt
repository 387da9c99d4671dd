package com.belravex.store.entity.goods

/*
 * @描述: 商品优惠券
 */
data class GoodsCouponEntity(
    val bonusName: String,
    val bonusValue: String,
    val id: String,
    val type: String,
    val thresholdValue: String,
    val thresholdType: String,
    var isReceive: Boolean,
    val useEndTime: String,
    val sender: String,
    val useStartTime: String,
)
