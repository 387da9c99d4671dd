package com.belravex.store.entity.active

/**
 * @desc 优惠券详情
 */
data class CouponDetailEntity(
    val bonusName: String,
    val bonusNumber: String,
    val bonusValue: String,
    val id: String,
    val isEnabled: Boolean,
    val provideType: String,
    val receiveLimit: String,
    val remark: String,
    val status: String,
    val suitScopeType: String,
    val thresholdValue: String,
    val useEndTime: String,
    val useStartTime: String
)
