package com.belravex.store.entity.store

/**
 * All fields are non-null Strings; isNetSign and remitType keep their 0/1 codes as text, not
 * numbers.
 */
data class BankInfoEntity(
    val accountName: String,    /* 账户名称 */
    val bankCardNumber: String,/* 银行账号    */
    val bankName: String,   /* 银行名称（bankNumber） */
    val bankNumber: String, /* 银行,联行号  */
    val bankReservedPhone: String,/* 银行预留手机号   */
    val depositBank: String,/* 开户行    */
    val id: String,
    val idCardFront: String,/* 收款人身份证正面  */
    val idCardReverse: String,/* 收款人身份证反面  */
    val isNetSign: String,/* 是否网签 0不是 1是  */
    val payeeIdCard: String,/* 收款人身份证号  */
    val remitType: String,/* 打款账户类型 0对公 1对私    */
    val remitTypeName: String,/* 打款账户类型  */
    val shopMemberId: String
)
