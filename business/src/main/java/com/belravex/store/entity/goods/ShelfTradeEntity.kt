/*
 * Immutable data class pairing a code string with a name string.
 */
package com.belravex.store.entity.goods

data class ShelfTradeEntity(
    val code: String,
    val name: String
)
