package com.syrazo.nestle.entity

import java.io.Serializable

class AddressListEntity : BasePageEntity<AddressListEntity.Item>() {

    /**
     * Serializable, so a picked address can travel in an Intent extra. areaNames is null when the
     * server sends only the three area names.
     */
    data class Item(
        val id: String,
        val contact: String?,
        val phone: String?,
        val address: String?,
        val areaCode1: String?,
        val areaCode2: String?,
        val areaCode3: String?,
        val areaName1: String?,
        val areaName2: String?,
        val areaName3: String?,
        val areaNames: String?,
        var isDefault: String,
        val realName: String?,
        val idCardNumber: String?,
        val shopId: String?
    ) : Serializable {
        // The default flag as a number, the form the address list reads and sets
        @JvmName("isDefaultCall") fun isDefault() = isDefault.toIntOrNull()
        fun setDefault(value: Int) { isDefault = value.toString() }
    }
}
