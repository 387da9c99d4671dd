/*
 * Holds the data of a shop registration and its invoice details as values, and can pass through
 * Java serialization as one object graph.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Every property is non-null, so a caller must supply all of them, and status is the only Int.
 * smsCode is the only var. The generated equals, hashCode and copy use every constructor property,
 * so reassigning smsCode changes how an instance compares and hashes. Java serialization works
 * here only because Invoice, the one field that is neither String nor Int, is Serializable too.
 * Otherwise writing the object would throw NotSerializableException.
 */
data class RegisterInfoEntity(
        val address: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaName1: String,
        val areaName2: String,
        val areaName3: String,
        val authorizeFileUrl: String,
        val bankAccountCode: String,
        val bankAccountName: String,
        val bankName: String,
        val bankType: String,
        val confirmPassword: String,
        val id: String,
        val foodLicenseImage: String,
        val shopRegType: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val salesmanPhone: String,
        val legalPersonName: String,
        val message: String,
        val password: String,
        val paymentBankNumber: String,
        val personCardImage: String,
        val shopHeaderImg: String,
        val shopInsideImg: String,
        val shopLicenseImg: String,
        val shopLicenseName: String,
        val shopLicenseNumber: String,
        val idCardBackImageBank: String,
        val idCardFrontImageBank: String,
        val idCardNumberBank: String,
        val mobile: String,
        val shopName: String,
        var smsCode: String,
        val contacts: String,
        val status: Int,
        val isOpenVote: String,
        val invoice: Invoice,
        val chainId: String,
        val chainName: String,
        val memberNum: String,
        val milkNum: String,
        val chainShopType: String,
        val shopType: String,
        val weChatId: String,
        val userName: String) : Serializable {

    // Being a nested class rather than an inner one, it holds no reference to the outer entity.
    // Its only nullable property is id, so an invoice can exist without an identifier.
    data class Invoice(
            val accountCode: String,
            val accountName: String,
            val address: String,
            val areaCode1: String,
            val areaCode2: String,
            val areaCode3: String,
            val areaName1: String,
            val areaName2: String,
            val areaName3: String,
            val companyAddress: String,
            val companyContacts: String,
            val contacts: String,
            val id: String?,
            val invoiceType: String,
            val licenseImg: String,
            val licenseName: String,
            val licenseNumber: String,
            val phone: String,
            val shopId: String,
            val speciallyAuth: String,
            val updateType: String

    ): Serializable
}
