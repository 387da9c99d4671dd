/*
 * Extends BasePageEntity with Item as its element type and adds a list of name-value Type entries
 * beside it.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class EarningsDetailEntity(val types: List<Type>) : BasePageEntity<EarningsDetailEntity.Item>() {
    data class Type(
        val name: String,
        val value: String
    )

    data class Item(
        val amount: String,
        val bizName: String,
        val comment: String,
        val createTime: String
    )
}
