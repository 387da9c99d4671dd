/*
 * Models paged goods rows of a discount activity by extending BasePageEntity with its nested Item
 * as the element type.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class DetailGoodsEntity: BasePageEntity<DetailGoodsEntity.Item>(){

    /**
     * Prices, profit, taxes and sale counts stay strings here, so parse them before doing
     * arithmetic.
     */
    data class Item(
        val changePriceType: String,
        val discountActivityId: String,
        val goodsCodeSale: String,
        val goodsId: String,
        val goodsNameSale: String,
        val goodsSalePictureUrl: String,
        val isChangePrice: Boolean,
        val isOnShelf: Boolean,
        val isRecommend: Boolean,
        val profit: String,
        val saleNumber: String,
        val salePrice: String,
        val taxes: String,
        val tradeType: String
    )
}
