/*
 * Models paged data: BasePageEntity is typed with Item, so each page entry is an Item holding its
 * code, cover image, id, name and a nested list of GoodsVO records.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 * 商品管控
 */
class ControlGoodsEntity : BasePageEntity<ControlGoodsEntity.Item>() {
    data class Item(
        val code: String,
        val coverImage: String,
        val goodsVOList: List<GoodsVO>,
        val id: String,
        val name: String
    )

    /**
     * All fields are non-null Strings, including isApply and verifyStatus, so callers compare them
     * as text, not as booleans or numbers.
     */
    data class GoodsVO(
        val goodsBrandCountryFlag: String,
        val goodsNameSale: String,
        val goodsNumber: String,
        val goodsSalePictureUrl: String,
        val goodsTag: String,
        val tradeType: String,
        val id: String,
        val isApply: String,
        val verifyStatus: String,
        val rejectReason: String,
    )
}
