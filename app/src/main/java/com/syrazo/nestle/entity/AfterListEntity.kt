/*
 * Plain data classes that model one page of after-sale records: each Item holds order and status
 * fields, a list of RefundGoods, and each of those wraps a Goods entry for the original order
 * line.
 */
package com.syrazo.nestle.entity

/**
 * Passes Item as the type argument to BasePageEntity.
 */
class AfterListEntity: BasePageEntity<AfterListEntity.Item>() {

    /**
     * Amounts, counts and statuses are all held as String; the three isShow flags are nullable, so
     * callers must handle null.
     */
    data class Item(
            val employeeName: String,
            val id: String,
            val orderSn: String,
            val orderStatus: String,
            val orderStatusName: String,
            val reStatu: String,
            val reStatuName: String,
            val refundAmount: String,
            val refundGoodsList: MutableList<RefundGoods>,
            val refundNum: String,
            val isShowUploadLogistics: Boolean?,
            val isShowCancelRefund: Boolean?,
            val isShowGoodsReturnBtn: Boolean?,
            val refundOrderSn: String,
            val remark: String,
            val receptionRemarks: String,
            val shopName: String

    )

    /**
     * Links a refunded line to its original order detail.
     */
    data class RefundGoods(
        val baseCode: String,
        val goodsName: String,
        val originalOrderDetail: Goods,
        val refundAmount: String,
        val refundNum: String
    )

    /**
     * Goods can nest further Goods through goodsList.
     */
    data class Goods(
            val attrNames: String,        			// 属性
            val buyCount: String,        			// 购买份数
            val goodsImages: String,     			// 商品图片
            val goodsList: MutableList<Goods>,
            val goodsName: String,        			// 商品名称
            val goodsType: String,
            val priceOriginal: String,        		// 原价
            val priceRetail: String,
            val quantity: String,        			// 数量
            val termOfValidity: String,					// 有效期
            val unit: String        				// 单位

    )
}
