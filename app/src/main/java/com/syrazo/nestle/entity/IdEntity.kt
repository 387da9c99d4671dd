package com.syrazo.nestle.entity

/**
 * The id of a record the server just created.
 */
data class IdEntity(
    val id: String?
)
