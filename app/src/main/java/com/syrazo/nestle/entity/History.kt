package com.syrazo.nestle.entity

/**
 * One search keyword saved through _SQLManager, newest by currentDate first.
 */
data class History(
    val keyword: String?,
    val currentDate: Long
)
