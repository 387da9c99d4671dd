/*
 * Holds one page of goods entries, with BasePageEntity supplying the paging wrapper and Item as
 * the element type.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class GoodsListEntity : BasePageEntity<GoodsListEntity.Item>() {
    /**
     * All fields but isSelect are Strings, prices and quantities included; isSelect is a mutable
     * flag, false by default, and as a constructor property it counts in equals, hashCode and
     * copy.
     */
    data class Item(

        val employeeCommission: String,
        val frontCoverImage: String,
        val goodsGrade: String,
        val goodsId: String,
        val nonBatch: String,
        val isControl: String,
        val goodsName: String,
        val goodsType: String,
        val havePackage: String,
        val haveSpecialOffer: String,
        val hsCode: String,
        val price: String,
        val priceOriginal: String,
        val priceRetail: String,
        val attrNames: String,
        val shopCommission: String,
        val profit: String,
        val quantity: String,
        val skuId: String,
        val spuId: String,
        val taxes: String,
        val tradeType: String,
        val goodsBatchId: String,
        var isSelect: Boolean=false,

    ) : Serializable

}
