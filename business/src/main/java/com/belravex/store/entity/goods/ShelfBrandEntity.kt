/*
 * Pairs a goods brand code with its brand name.
 */
package com.belravex.store.entity.goods

data class ShelfBrandEntity(
    val goodsBrandCode: String,
    val goodsBrandName: String
)
