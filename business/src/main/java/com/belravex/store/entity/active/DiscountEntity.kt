/*
 * Models paged discount activities through BasePageEntity with the nested Item, whose fields equal
 * DiscountDetailEntity's without suitSourceList and suitableType.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class DiscountEntity: BasePageEntity<DiscountEntity.Item>(){

    data class Item(
            val activityName: String,
            val activityRuleDesc: String,
            val activityRules: String,
            val endTime: String,
            val id: String,
            val isEnabled: Boolean,
            val startTime: String,
            val status: String
    )
}
