/*
 * Models a paged list of earnings records by extending BasePageEntity with Item. Each Item keeps
 * its fee, order number, status, time and source as strings.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity

class OldEarningsToEntity : BasePageEntity<OldEarningsToEntity.Item>() {
    data class Item(
        val fee: String,
        val orderSn: String,
        val orderStatusDesc: String,
        val createTime: String,
        val sourceTypeDesc: String,
        val comment: String,

    )
}
