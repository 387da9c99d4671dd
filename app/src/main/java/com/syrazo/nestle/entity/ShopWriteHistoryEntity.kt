/*
 * Paged write-off records from BasePageEntity, one voucher per Item.
 */
package com.syrazo.nestle.entity

/**
 * The store's gift voucher write-offs.
 */
class ShopWriteHistoryEntity : BasePageEntity<ShopWriteHistoryEntity.Item>() {

    /**
     * id is the only non-null field.
     */
    data class Item(
        val id: String,
        val giftImg: String?,
        val voucherName: String?,
        val redeemCode: String?,
        val verifyDate: String?,
        val sendStatus: String?,
        val writeOffType: String?,
        val deliveryType: String?
    )
}
