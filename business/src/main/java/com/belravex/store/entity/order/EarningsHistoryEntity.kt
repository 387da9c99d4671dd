/*
 * Extends BasePageEntity with Item, a withdrawal record whose amount, time, status, reason and
 * number are all plain strings.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class EarningsHistoryEntity : BasePageEntity<EarningsHistoryEntity.Item>() {
    data class Item(
        val amount: String,
        val createTime: String,
        val reason: String,
        val statusDesc: String,
        val status: String,
        val withdrawNo: String
    )
}
