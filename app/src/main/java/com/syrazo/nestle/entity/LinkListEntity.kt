/*
 * Holds one merchant or chain record as plain strings: location and area codes, bank account
 * details, identity and licence images, contacts, assigned staff, and counts and income totals.
 * Its printed form is reduced to the chain name alone.
 */
package com.syrazo.nestle.entity

/**
 * Every field is a non-null String, including counts, income and createTime, so numeric values
 * must be parsed before arithmetic; the generated equals and hashCode compare every constructor
 * field.
 */
data class LinkListEntity(
        val address: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaName1: String,
        val areaName2: String,
        val areaName3: String,
        val authorizerFile: String,
        val bankAccountCode: String,
        val bankAccountName: String,
        val bankName: String,
        val bankType: String,
        val chainName: String,
        val contacts: String,
        val createTime: String,
        val id: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val legalPersonIdCardBackImage: String,
        val legalPersonIdCardFrontImage: String,
        val legalPersonIdCardNumber: String,
        val legalPersonName: String,
        val merchantCode: String,
        val mobile: String,
        val orderCount: String,
        val paymentBankNumber: String,
        val personCardImage: String,
        val phone: String,
        val regionManagerId: String,
        val regionManagerName: String,
        val salesmanId: String,
        val salesmanName: String,
        val serviceId: String,
        val serviceName: String,
        val shopCount: String,
        val shopLicenseImg: String,
        val shopLicenseName: String,
        val shopLicenseNumber: String,
        val status: String,
        val totalIncome: String,
        val userName: String,
        val withdrawalIncome: String) {
    /**
     * Replaces the generated toString, so string templates and logs show only chainName; two
     * unequal records with the same chain name print identically.
     */
    override fun toString(): String = chainName
}
