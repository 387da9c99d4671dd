/*
 * Pairs a coupon's id with the text describing its rule.
 */
package com.syrazo.nestle.entity

data class GoodsCouponEntity(
    val couponId: String,
    val couponRuleDesc: String
)
