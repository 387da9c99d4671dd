package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * The member found by a phone number, handed to the outbound screen in an Intent extra.
 */
data class MemberInfo(
    val id: String?,
    val memberImage: String?,
    val nickName: String?,
    val phone: String?,
    val shopId: String?,
    val shopName: String?
) : Serializable
