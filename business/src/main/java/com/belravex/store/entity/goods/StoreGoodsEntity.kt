/*
 * Describes a page of store goods by supplying Item as the element type to BasePageEntity. Each
 * Item holds one goods record's identity, pricing, shelf, recommendation and control fields.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

class StoreGoodsEntity : BasePageEntity<StoreGoodsEntity.Item>() {
    /**
     * Every var, isCheck included, takes part in equals and hashCode, so changing one changes the
     * Item's hash.
     */
    data class Item(
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val goodsSalePictureUrl: String,
        val id: String,
        var profit: String?,
        val saleNumber: String,
        var salePrice: String?,
        var taxes: String?,
        var isOnShelf: Boolean,
        var isRecommend: Boolean,
        var isChangePrice: Boolean,
        var changePriceType :String?,
        var platformPrice :String?,
        val tradeType: String,
        val controlIsSale :String,
        val controlName :String,
        val controlReject :String,
        val controlStatus :String,
        var isCheck:Boolean = false
    )
}
