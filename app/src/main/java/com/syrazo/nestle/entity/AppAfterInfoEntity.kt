/*
 * Holds one direct-sale refund record's detail as plain fields: the request with its status and
 * type codes, names and times, the contacts, the return address and the amounts. Nested classes
 * hold the attached files, the return shipments and the refunded lines. A refunded line points to
 * its original order line as a Goods, and a Goods can hold further Goods.
 */
package com.syrazo.nestle.entity

/**
 * The direct-sale twin of AfterInfoEntity: proof is one string of image URLs, and a refunded
 * line may lack its original goods. Amounts and counts are Strings.
 */
data class AppAfterInfoEntity(
    val applicantRemarks: String,
    val applicantRemarksNew: String,
    val applyOperatorName: String,
    val applyOperatorType: String,
    val applyTime: String,
    val attachments: List<Attachment>,
    val auditTime: String,
    val completeTime: String,
    val confirmRefundTime: String,
    val contactTelephone: String,
    val contacts: String,
    val employeeId: String,
    val employeeName: String,
    val logisticsList: List<Logistics>,
    val proof: String?,
    val orderSn: String,
    val orderStatusName: String,
    val payAmount: String,
    val reStatu: String,
    val isShowUploadLogistics: Boolean,
    val isShowGoodsReturnBtn: Boolean?,
    val isShowCancelRefund: Boolean?,
    val reStatuName: String,
    val reStatuYo: String,
    val reType: String,
    val reTypeName: String,
    val reTypeYo: String,
    val receptionRemarks: String,
    val refundAmount: String,
    val refundGoodsList: List<RefundGoods>,
    val refundOrderSn: String,
    val refundNum: String,
    val refundSn: String,
    val remark: String,
    val responsibilityType: String,
    val responsibilityTypeName: String,
    val returnAddress: String,
    val returnPhone: String,
    val returnReceiver: String,
    val shopId: String,
    val shopName: String
) {

    /**
     * One entry of attachments, described by its file name, file type and fileUrl.
     */
    data class Attachment(
        val fileName: String,
        val fileType: String,
        val fileUrl: String
    )

    /**
     * One entry of logisticsList: the company by code and name, the tracking code, refundFreight
     * as a String, and returnLogisticsSnPhoto.
     */
    data class Logistics(
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val refundFreight: String,
        val returnLogisticsSnPhoto: String,
        val trackingCode: String
    )

    /**
     * originalOrderDetail is null when the original line is gone.
     */
    data class RefundGoods(
        val baseCode: String,
        val goodsName: String,
        val originalOrderDetail: Goods?,
        val payoutAmount: String,
        val refundActivityDiscount: String,
        val refundBonusAmount: String,
        val refundGoodsMount: String,
        val refundNum: String,
        val refundShippingFee: String,
        val refundTax: String,
        val returnNum: String,
        val returnShippingFee: String
    )

    /**
     * Goods lists Goods in goodsList, so lines can nest to any depth; buyCount, quantity and both
     * prices arrive as Strings and need parsing before any arithmetic.
     */
    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val priceOriginal: String,
        val goodsType: String,
        val priceRetail: String,
        val quantity: String,
        val termOfValidity: String,
        val unit: String
    )
}
