/*
 * Pairs an orderSn with its payAmount string; as a plain class rather than a data class, it has no
 * generated equals or copy.
 */
package com.belravex.store.entity.order

class CreateOrderEntity(
        val orderSn: String,
        val payAmount: String
)
