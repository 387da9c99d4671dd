/*
 * Describes one payee account record with its bank card, identity card images and remittance
 * details, all held as strings.
 */
package com.syrazo.nestle.entity.old

import java.io.Serializable

/**
 * All sixteen properties are non-null Strings, so none can be left absent. As a data class, its
 * equals, hashCode and copy cover every property. Implementing Serializable lets it pass through
 * Java object serialization.
 */
data class OldAccountListEntity(val accountName: String,
                           val bankCardNumber: String,
                           val bankName: String,
                           val bankNumber: String,
                           val bankReservedPhone: String,
                           val depositBank: String,
                           val face: String,
                           val id: String,
                           val idCardFront: String,
                           val idCardReverse: String,
                           val isNetSign: String,
                           val netSignMsg: String,
                           val payeeIdCard: String,
                           val remitType: String,
                           val remitTypeName: String,
                           val shopMemberId: String) : Serializable
