package com.syrazo.nestle.entity

/**
 * The mini-program QR code for a material, as a base64 image.
 */
data class MaterialQRCodeEntity(
    val qrCode: String?
)
