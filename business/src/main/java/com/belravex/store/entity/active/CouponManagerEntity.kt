/*
 * Describes a paged list of coupon records. The outer class only fixes BasePageEntity's element
 * type to Item, and each Item holds one coupon's settings and usage counts.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity
import java.io.Serializable

class CouponManagerEntity : BasePageEntity<CouponManagerEntity.Item>() {

    /**
     * Numbers, limits and times are all kept as strings; only isEnabled is a Boolean. Implementing
     * Serializable lets an Item go through Java serialization.
     */
    data class Item(
        val bonusName: String,
        val bonusNumber: String,
        val bonusValue: String,
        val id: String,
        val provideType: String,
        val isEnabled: Boolean,
        val receiveLimit: String,
        val type: String,
        val status: String,
        val thresholdValue: String,
        val thresholdType: String,
        val unUseNumber: String,
        val useEndTime: String,
        val useStartTime: String,
        val usedNumber: String
    ) : Serializable

}
