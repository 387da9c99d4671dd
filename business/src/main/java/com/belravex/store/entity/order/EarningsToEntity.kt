/*
 * Extends BasePageEntity with Item, an order-linked earnings record holding fee, order number,
 * status and source descriptions as strings.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class EarningsToEntity : BasePageEntity<EarningsToEntity.Item>() {
    data class Item(
        val fee: String,
        val orderSn: String,
        val orderStatusDesc: String,
        val createTime: String,
        val sourceTypeDesc: String,
        val comment: String
    )
}
