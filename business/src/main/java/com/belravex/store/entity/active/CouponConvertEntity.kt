/*
 * BasePageEntity of nullable items, each holding a code, an integer id and a status.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class CouponConvertEntity : BasePageEntity<CouponConvertEntity.Item?>() {
    class Item(
        val code: String,
        val id: Int,
        val status: String
    )
}
