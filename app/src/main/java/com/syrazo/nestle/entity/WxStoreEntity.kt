/*
 * Holds a store's name, address, phone and Base64 QR code; it is Serializable.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class WxStoreEntity(
    val address: String,
    val phone: String,
    val qrCodeBase64: String, // 店铺二维码信息
    val shopId: String,
    val shopName: String,
) : Serializable
