/*
 * Describes one page of withdrawal history, where each Item is a single withdrawal record.
 */
package com.syrazo.nestle.entity

class WithdrawHistoryEntity : BasePageEntity<WithdrawHistoryEntity.Item>() {

    /**
     * Every field is a non-null String, including the amounts and id, so numeric values are kept
     * as text.
     */
    data class Item(

        val applyAmount: String,//申请金额

        val createTime: String,//提现申请时间

        val failReason: String,//失败原因

        val rejectReason: String,//驳回原因

        val incomeAmount: String,//实际到账

        val status: String,

        val statusName: String,

        val taxAmount: String,//手续费

        val fakeTaxAmount: String,//手续费

        val userRemark: String,//备注

        val id: String,

        val withdrawNo: String//提现订单号

    )

}
