/*
 * Holds a withdrawal preview: usable balance, target bank card, amount received, estimated tax and
 * remark.
 */
package com.syrazo.nestle.entity

data class WithdrawPreviewEntity(
    val balanceUsable: String,  // 可提现金额
    var bankCard: AccountListEntity,  // 银行卡信息
    val incomeAmount: String,  // 本次到账
    val remark: String,  // 备注
    val isNetSign: String,
    val fakeTaxAmount: String, // 预估个税
)
