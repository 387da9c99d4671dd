/*
 * Carries one discount's amount, description, id and two string lists; as a data class, it
 * compares field by field.
 */
package com.belravex.store.entity.active

data class DiscountListEntity(
    val amount: String,
    val desc: String,
    val id: String,
    val suitableGoodsCodeSaleList: List<String>,
    val exclusiveActivityIdList: List<String>
)
