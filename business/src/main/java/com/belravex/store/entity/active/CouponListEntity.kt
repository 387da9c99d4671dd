/*
 * BasePageEntity of nullable coupon items; values, thresholds, limits and the validity window are
 * all stored as strings.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class CouponListEntity : BasePageEntity<CouponListEntity.Item?>() {
    /**
     * As a data class, equality and copy cover all eleven string fields.
     */
    data class Item(
        val bonusId: String,
        val bonusName: String,
        val bonusUseId: String,
        val bonusValue: String,
        val type: String,
        val receiveLimit: String,
        val status: String,
        val thresholdValue: String,
        val thresholdType: String,
        val useEndTime: String,
        val useStartTime: String
    )
}
