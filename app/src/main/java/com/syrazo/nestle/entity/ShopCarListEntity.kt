/*
 * Groups a shopping cart into suppliers, each with a mutable list of usable items, plus a separate
 * flat list of invalid items.
 */
package com.syrazo.nestle.entity

/**
 *   购物车列表数据类
 */
class ShopCarListEntity(val supplierList: List<Supplier>, val invalidList: List<Item>) {

    data class Supplier(
        val supplierCompanyCode: String,
        val supplierCompanyName: String,
        val supplierWareSeatCode: String,
        val usableList: MutableList<Item>,
        var isCheck: Boolean = false
    )

    /**
     * Only buyCount and isCheck are var, so count and selection change in place while every other
     * field stays fixed.
     */
    data class Item(
        val attrNames: String,
        var buyCount: Int,
        val buyCountLimit: Int,
        val buyCountLower: Int,
        val buyCountStep: Int,
        val errorMsg: String,
        val frontCoverImage: String,
        val goodsBatchId: String,
        val goodsId: String,
        val goodsName: String,
        val id: String,
        val inventoryNum: String,
        val price: String,
        val quantity: Int,
        val termOfValidity: String,
        var isCheck: Boolean = false
    )
}
