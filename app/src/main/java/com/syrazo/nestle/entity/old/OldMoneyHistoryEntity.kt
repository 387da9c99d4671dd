/*
 * Describes one page of withdrawal records by way of BasePageEntity; each Item keeps a raw status
 * next to its readable description.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity

class OldMoneyHistoryEntity : BasePageEntity<OldMoneyHistoryEntity.Item>() {
    data class Item(
        val amount: String,
        val createTime: String,
        val reason: String,
        val statusDesc: String,
        val status: String,
        val withdrawNo: String,
    )
}
