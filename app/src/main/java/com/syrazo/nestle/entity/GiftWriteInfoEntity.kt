package com.syrazo.nestle.entity

/**
 * A written-off gift voucher. writeOffType "2" means the gift is sent: deliveryType, the
 * receiver and the express fields then describe the shipment, and sendStatus "1" or "2" that it
 * left.
 */
data class GiftWriteInfoEntity(
    val id: String?,
    val giftImg: String?,
    val voucherName: String?,
    val redeemCode: String?,
    val verifyDate: String?,
    val verifyName: String?,
    val shopName: String?,
    val useStartTime: String?,
    val useEndTime: String?,
    val remarks: String?,
    val writeOffType: String?,
    val deliveryType: String?,
    val sendStatus: String?,
    val receiver: String?,
    val phone: String?,
    val address: String?,
    val expressCompany: String?,
    val expressCode: String?,
    val sendDate: String?
)
