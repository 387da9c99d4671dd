/*
 * Carries the details of one after-sale bill: status, refund sum and remarks, return shipping
 * data, the next-step contact, attachments and per-goods lines. Several fields come in pairs of a
 * raw value and a formatted or named variant, such as billStatus with formatBillStatus and retType
 * with formatRetType. All values, including amounts and counts, are kept as strings.
 */
package com.syrazo.nestle.entity.old

class OldOrderAfterDetailEntity(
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
    val returnGoodsWaybillPicPath: String,
) {
    /**
     * One attached file, given by its name, type and path.
     */
    data class Attachment(
        val attachmentName: String,
        val attachmentType: String,
        val path: String,
    )

    /**
     * One goods line of the bill, with its spec, expiry date, refund reason, remark and wrongNum.
     */
    data class RetNextDetailVO(
        val expiryDate: String,
        val goodsNameSale: String,
        val refundReason: String,
        val refundRemark: String,
        val spec: String,
        val specCode: String,
        val specName: String,
        val thumbImgUrl: String,
        val wrongNum: String,
    )
}
