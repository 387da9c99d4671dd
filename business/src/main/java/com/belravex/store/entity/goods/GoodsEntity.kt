/*
 * A page of goods listings: GoodsEntity parameterises BasePageEntity with the nested Item type, so
 * each page element is one product record.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 * 商品数据
 */
class GoodsEntity : BasePageEntity<GoodsEntity.Item>() {
    /**
     * Every field here, including prices, sale counts and the tax rate, is a non-null String, so
     * callers must parse any value they use as a number.
     */
    data class Item(
            val controlIsSale: String,
            val controlName: String,
            val controlReject: String,
            val controlStatus: String,
            val goodsBrandCountryFlag: String,
            val goodsCodeSale: String,
            val goodsNameSale: String,
            val goodsSalePictureUrl: String,
            val goodsTypeId: String,
            val id: String,
            val reduceLabel: String,
            val saleNumber: String,
            val salePrice: String,
            val tradeType: String,
            val showSaleTaxesPrice: String,
            val goodsTag: String,//标签
            val taxes: String//税率
    )
}
