/*
 * Splits coupons into an available and an unavailable list, both using the same Coupon type, which
 * also carries its own isUsable flag.
 */
package com.belravex.store.entity.active

import java.io.Serializable

data class CouponSelectEntity(
    val availableList: List<Coupon>,
    val unavailableList: List<Coupon>
) {

    data class Coupon(
        val amount: String,
        val bonusValue: String,
        val type: String,
        val id: String?,
        val isUsable: Boolean,
        val name: String,
        val thresholdValue: String,
        val useEndTime: String,
        val useStartTime: String,
        val thresholdType: String
    ) : Serializable

}
