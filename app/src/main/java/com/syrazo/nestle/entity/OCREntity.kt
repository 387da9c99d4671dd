/*
 * Holds the legal person name, shop license name and shop license number.
 */
package com.syrazo.nestle.entity

data class OCREntity(
    val legalPersonName:String,
    val shopLicenseName:String,
    val shopLicenseNumber:String
)
