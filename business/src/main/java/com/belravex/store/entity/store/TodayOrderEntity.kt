/*
 * Holds three figures as Strings, so callers must parse them before doing any arithmetic.
 */
package com.belravex.store.entity.store

data class TodayOrderEntity(
        val orderCount: String,
        val paidAmount: String,
        val dayUpCount: String
)
