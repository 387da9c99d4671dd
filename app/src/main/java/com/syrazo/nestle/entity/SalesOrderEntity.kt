/*
 * Paged sales orders from BasePageEntity, each Item naming the selling clerk and listing its goods
 * in orderGoods.
 */
package com.syrazo.nestle.entity

/**
 * The store's sales orders.
 */
class SalesOrderEntity : BasePageEntity<SalesOrderEntity.Item>() {

    /**
     * orderCode is the only non-null field; orderGoods may be null.
     */
    data class Item(
        val orderCode: String,
        val status: String?,
        val createTime: String?,
        val employeeName: String?,
        val orderGoods: MutableList<OrderGood>?
    )

    data class OrderGood(
        val attrNames: String?,
        val buyCount: String?,
        val goodsImages: String?,
        val goodsName: String?,
        val goodsType: String?,
        val priceOriginal: String?
    )
}
