/*
 * Groups coupons into an available list and an unavailable list, each coupon kept as raw strings
 * plus lists of goods codes and bonus ids.
 */
package com.belravex.store.entity.order

import java.io.Serializable

data class AvailableBonusEntity(
        val availableList: List<Coupon>,
        val unavailableList: List<Coupon>
) {
    /**
     * Coupon implements Serializable so a single coupon can go through Java object serialization;
     * its amounts, thresholds and times stay strings, not numbers.
     */
    data class Coupon(
            val id: String,
            val amount: String,
            val type: String,
            val bonusValue: String,
            val name: String,
            val thresholdValue: String,
            val thresholdType: String,
            val useEndTime: String,
            val useStartTime: String,
            val sender: String,
            val suitableGoodsCodeSaleList: List<String>,
            val exclusiveBonusIdList: List<String>
    ) : Serializable
}
