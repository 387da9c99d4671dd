/*
 * Wraps a single read-only map that pairs each string key with a SALE value.
 */
package com.belravex.store.entity.goods

data class ChangeEntity(
    val changePriceResult: Map<String, SALE>
)
