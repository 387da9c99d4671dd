package com.belravex.store.entity.goods

/**
 * One goods' prices after a price change, as ChangeEntity.changePriceResult maps them.
 */
data class SALE(
    val changePriceType: String?,
    val platformPrice: String?,
    val profit: String?,
    val taxes: String?,
    val salePrice: String?,
    val isChangePrice: Boolean
)
