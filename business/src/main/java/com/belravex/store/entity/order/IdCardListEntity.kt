/*
 * Models a paged list of identity card records through the shared page base type.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

import java.io.Serializable

class IdCardListEntity : BasePageEntity<IdCardListEntity.IdCard>() {
    /**
     * Serializable, so one card record can be written with Java serialization.
     */
    data class IdCard(
        val id: String,
        val idCardFront: String,
        val idCardNumber: String,
        val idCardReverse: String,
        val isDefault: String,
        val isPass: String,
        val name: String
    ) : Serializable
}
