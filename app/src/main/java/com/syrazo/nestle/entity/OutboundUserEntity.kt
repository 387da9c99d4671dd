package com.syrazo.nestle.entity

/**
 * The member found by a phone number.
 */
data class OutboundUserEntity(
    val id: String?,
    val memberImage: String?,
    val nickName: String?,
    val phone: String?,
    val shopId: String?,
    val shopName: String?
)
