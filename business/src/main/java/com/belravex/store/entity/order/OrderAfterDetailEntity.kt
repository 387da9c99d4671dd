/*
 * Holds one after-sale record as plain immutable data with no logic: status, bill, time, refund
 * and return-shipping fields, plus two nested lists. Every property is non-null, so whatever
 * builds it must supply each value, even if only as an empty string or empty list.
 */
package com.belravex.store.entity.order

/**
 * Amounts, counts and times are all Strings, so callers must parse them before doing any
 * arithmetic.
 */
data class OrderAfterDetailEntity(

    val afterSaleStatusCode: String,
    val afterSaleStatusName: String,
    val attachmentList: List<Attachment>,
    val billNo: String,
    val billStatus: String,
    val createTime: String,
    val formatBillStatus: String,
    val formatCreateTime: String,
    val formatRetType: String,
    val orderSubNo: String,
    val receptionRemark: String,
    val refundRemark: String,
    val refundSum: String,
    val retNextDetailVOList: List<RetNextDetailVO>,
    val retNextWorkContactsName: String,
    val retNextWorkTel: String,
    val retType: String,
    val returnGoodsAddress: String,
    val returnGoodsFreight: String,
    val returnGoodsLogisticsCompany: String,
    val returnGoodsLogisticsCompanyName: String,
    val returnGoodsWaybill: String,
    val returnGoodsWaybillPicPath: String
) {
    /**
     * One entry of attachmentList.
     */
    data class Attachment(
        val attachmentName: String,
        val attachmentType: String,
        val path: String
    )
    /**
     * One entry of retNextDetailVOList, with wrongNum kept as text.
     */
    data class RetNextDetailVO(
        val expiryDate: String, //日期
        val goodsNameSale: String,
        val refundReason: String,
        val refundRemark: String,
        val spec: String,
        val specCode: String,
        val specName: String,
        val thumbImgUrl: String,
        val wrongNum: String
    )
}
