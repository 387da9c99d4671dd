package com.syrazo.nestle.entity

/**
 * An uploaded file: the URL it is served from.
 */
data class UploadEntity(
    val fileUrl: String
)
