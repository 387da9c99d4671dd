/*
 * Paged purchase orders from BasePageEntity, each Order carrying its goods lines in goodList.
 */
package com.syrazo.nestle.entity

/**
 * The store's purchase orders. isPackage "1" marks a bundle order.
 */
class PurchaseOrderEntity : BasePageEntity<PurchaseOrderEntity.Order>() {

    /**
     * orderCode is the only non-null field; goodList may be null.
     */
    data class Order(
        val orderCode: String,
        val status: String?,
        val createTime: String?,
        val isPackage: String?,
        val goodList: MutableList<Good>?
    )

    /**
     * Every field here is a nullable String, price included.
     */
    data class Good(
        val attrNames: String?,
        val buyCount: String?,
        val goodsImages: String?,
        val goodsName: String?,
        val price: String?
    )
}
