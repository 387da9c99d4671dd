package com.syrazo.nestle.entity

/**
 * One province, city or district with the level below it in childList (null at the last level).
 * The picker shows name.
 */
data class AreaAllEntity(
    val childList: MutableList<AreaAllEntity>?,
    val code: String,
    val level: String,
    val name: String,
    val parentCode: String,
    val sapCode: String
) {
    override fun toString(): String = name
}
