/*
 * Holds an agreement id and a nullable signRequired flag, so the flag may be absent.
 */
package com.syrazo.nestle.entity

data class SignVideoEntity(
    val agreementId: String,
    val signRequired: Boolean?
)
