/*
 * Holds one discount activity's name, rules, rule description, sender and id, all as strings.
 */
package com.belravex.store.entity.active

data class DetailDiscountEntity(
    val activityRuleDesc: String,
    val activityRules: String,
    val activityName: String,
    val sender: String,
    val id: String
)
