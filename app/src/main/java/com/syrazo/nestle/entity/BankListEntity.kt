package com.syrazo.nestle.entity

/**
 * A bank that quick payment supports: its code and name.
 */
data class BankListEntity(
    val code: String?,
    val name: String?
) {
    override fun toString(): String = name ?: ""
}
