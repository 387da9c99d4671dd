/*
 * Holds one staff record, linked to a shop through shopId, with status kept as an integer.
 */
package com.syrazo.nestle.entity

data class StaffInfoEntity(
    val id: String,
    val phone: String,
    val pwdPlain: String,
    val realName: String,
    val shopId: String,
    val royaltyRate: String,
    val thirdPartyCode: String,
    val status: Int
)
