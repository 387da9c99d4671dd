/*
 * Models a payload of goods grouped by wareSeatCode, each group holding its item entries; only the
 * selection flags and specQty are var, so just those can change in place.
 */
package com.belravex.store.entity.home

data class ShopCarEntity(
    val goodsListVOList: List<GoodsListVO>
) {
    data class GoodsListVO(
        val goodsDetailVOList: List<GoodsDetailVO>,
        var isSelect: Boolean=false,
        val wareSeatCode: String,
        val wareSeatName: String
    )

    /**
     * An item's isSelect is independent of its group's flag; nothing here keeps the two in step.
     */
    data class GoodsDetailVO(
        val controlName: String,
        val basicUnit: String,
        val expireDate: String,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val goodsSalePictureUrl: String,
        val limitQuantity: Int,
        val saleBatchNo: String,
        val showSaleTaxesPrice: String,
        val spec: String,
        var specQty: Int,
        val startQuantity: Int,
        val status: String,
        var isSelect: Boolean=false
    )
}
