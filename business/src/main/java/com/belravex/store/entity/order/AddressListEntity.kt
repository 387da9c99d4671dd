/*
 * Models a paged list of addresses, where each item pairs province, municipality and district
 * codes with their display names.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

import java.io.Serializable

class AddressListEntity: BasePageEntity<AddressListEntity.Item>() {

    /**
     * Only isDefault is a var, so it is the one field that can change after construction; Item is
     * Serializable.
     */
    data class Item(
        val address: String,
        val district: String,
        val id: String,
        var isDefault: String,
        val municipality: String,
        val name: String,
        val phone: String,
        val province: String,
        
        val provinceName: String,
        val municipalityName: String,
        val districtName: String
    ) : Serializable

}
