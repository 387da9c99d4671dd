/*
 * Holds one discount activity's full detail; unlike DiscountEntity.Item, it also carries
 * suitSourceList and suitableType.
 */
package com.belravex.store.entity.active

data class DiscountDetailEntity(
    val activityName: String,
    val activityRuleDesc: String,
    val activityRules: String,
    val endTime: String,
    val id: String,
    val isEnabled: Boolean,
    val startTime: String,
    val status: String,
    val suitSourceList: List<Any>,
    val suitableType: String
)
