/*
 * Holds one store's record together with its nested invoice, registration and label records. Every
 * field is a constructor value, and most of them are Strings, even the counts and flags. Only
 * shopLogo and shopNickName are var, so they can be changed after the object is built. The
 * generated equals, hashCode, copy and toString cover only the constructor properties.
 */
package com.syrazo.nestle.entity

//门店信息
data class StoreInfoEntity (
    val address: String,
    val areaCode1: String,
    val areaCode2: String,
    val areaCode3: String,
    val areaName1: String,
    val areaName2: String,
    val areaName3: String,
    val bankType: String,
    val bankTypeName: String,
    val chainId: String,
    val employeeId: String,
    val employeeName: String,
    val id: String,
    val invoiceInfo: InvoiceInfo?,
    val isUnReadMsg: String,
    val notReadCount: String,
    val isOldSystem: Boolean,
    val isProcure: String,
    val isOpenVote: String,
    val levelId: String,
    val levelName: String,
    val registerInfo: RegisterInfo,
    val service: String,
    val chainShopType: String,
    val shopClassify: String,
    var shopLogo: String?,
    val shopName: String,
    var shopNickName: String,
    val shopType: String,
    val status: String,
    val userName: String,
    val paymentShopFlag: Boolean?,
    val aiDigitalPersonAvailable: Boolean?,
    val aiShopAssistantAvailable: Boolean?,
    val specialLabels: List<Label>
){
    /**
     * There is no backing field: reading or writing logo goes straight to shopLogo. Setting logo =
     * "a.png" makes shopLogo "a.png", and that new value is what equals, copy and toString then
     * use.
     */
    var logo: String?
        get() = shopLogo
        set(value) { shopLogo = value }
    /**
     * Invoice details for the store, all held as non-null Strings, including logList. The store
     * keeps this object as nullable, so a store can exist with no invoice record and callers must
     * check for null.
     */
    data class InvoiceInfo(
        val accountCode: String,
        val accountName: String,
        val address: String,
        val appEditMonth: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaName1: String,
        val areaName2: String,
        val areaName3: String,
        val auditMsg: String,
        val auditTime: String,
        val companyAddress: String,
        val companyContacts: String,
        val contacts: String,
        val createBy: String,
        val createName: String,
        val createTime: String,
        val id: String,
        val invoiceType: String,
        val licenseImg: String,
        val licenseName: String,
        val licenseNumber: String,
        val logList: String,
        val merchantCode: String,
        val phone: String,
        val shopId: String,
        val shopName: String,
        val speciallyAuth: String,
        val status: String,
        val updateBy: String,
        val updateName: String,
        val updateTime: String
    )

    /**
     * Registration images and contact and identity fields. Unlike invoiceInfo, registerInfo is
     * non-null, so every store object must carry one.
     */
    data class RegisterInfo(
        val contacts: String,
        val foodLicenseImage: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val personCardImage: String,
        val shopHeaderImg: String,
        val shopInsideImg: String,
        val shopLicenseImg: String,
        val userName: String
    )

    /**
     * One entry in specialLabels. The list itself is non-null but may be empty. Each entry keeps
     * status and validityStatus next to their Desc text fields.
     */
    data class Label(
        val createTime: String,
        val displayActivityFor: String,
        val displayActivityForDesc: String,
        val displayActivityName: String,
        val doneTime: String,
        val shopId: String,
        val shopName: String,
        val status: String,
        val statusDesc: String,
        val tskNo: String,
        val validityStatus: String,
        val validityStatusDesc: String
    )
}
