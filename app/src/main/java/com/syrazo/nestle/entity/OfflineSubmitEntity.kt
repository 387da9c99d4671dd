package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * An offline payment already submitted, handed to the upload screen to edit: payer, remark and
 * the proof image URLs.
 */
data class OfflineSubmitEntity(
    val payer: String?,
    val remark: String?,
    val proof: List<String>?
) : Serializable
