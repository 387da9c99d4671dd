/*
 * Holds one structured address: contact name, phone, street address, and province, city and
 * district names, each with its code.
 */
package com.syrazo.nestle.entity

data class AddressIdentifyEntity (
    val address: String,
    val city: String,
    val cityCode: String,
    val contact: String,
    val district: String,
    val districtCode: String,
    val phone: String,
    val province: String,
    val provinceCode: String
)
