package com.syrazo.nestle.entity

/**
 * A logistics company: its code and name. The picker shows name.
 */
data class LogisticsCompanyEntity(
    val code: String?,
    val name: String?
) {
    override fun toString(): String = name ?: ""
}
