package com.syrazo.nestle.entity

/**
 * Gift vouchers members got at this store. isOpen is local: whether the row shows its remarks.
 */
class GiftingListEntity : BasePageEntity<GiftingListEntity.Item>() {

    data class Item(
        val giftImg: String?,
        val voucherName: String?,
        val receivePhone: String?,
        val createTime: String?,
        val verifyDate: String?,
        val expirationTime: String?,
        val remarks: String?,
        var isOpen: Boolean = false
    )
}
