package com.syrazo.nestle.entity

/**
 * The direct-sale twin of AfterListEntity. isShowUploadLogistics is a plain Boolean here, and a
 * refunded line may lack its original goods.
 */
class AppAfterListEntity : BasePageEntity<AppAfterListEntity.Item>() {

    data class Item(
        val id: String,
        val orderSn: String,
        val refundOrderSn: String,
        val reType: String,
        val reStatu: String,
        val reStatuName: String,
        val refundAmount: String,
        val refundNum: String?,
        val refundGoodsList: MutableList<RefundGoods>?,
        val isShowUploadLogistics: Boolean,
        val receptionRemarks: String?
    )

    data class RefundGoods(
        val goodsName: String,
        val originalOrderDetail: Goods?,
        val refundAmount: String,
        val refundNum: String?
    )

    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String?,
        val goodsName: String,
        val goodsType: String,
        val priceOriginal: String,
        val priceRetail: String
    )
}
