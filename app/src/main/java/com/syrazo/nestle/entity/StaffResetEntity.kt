package com.syrazo.nestle.entity

/**
 * A clerk's account after a password reset: the phone and the new plain password.
 */
data class StaffResetEntity(
    val phone: String?,
    val pwdPlain: String
)
