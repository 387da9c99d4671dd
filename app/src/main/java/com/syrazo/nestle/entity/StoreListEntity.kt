package com.syrazo.nestle.entity

/**
 * A store the account can pick.
 */
data class StoreListEntity(
    val address: String?,
    val id: String,
    val shopCode: String?,
    val shopName: String?
)
