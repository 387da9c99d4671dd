package com.belravex.store.entity.other

import java.io.Serializable

/**
 * The store's payout account as the registration screens edit it and hand it on in an Intent.
 */
class BankInfo : Serializable {
    var accountName: String? = null
    var bankCardNumber: String? = null
    var bankName: String? = null
    var bankNumber: String? = null
    var bankReservedPhone: String? = null
    var depositBank: String? = null
    var remitType: String? = null
    var remitTypeName: String? = null
    var identity: String? = null
    var idCardFront: String? = null
    var idCardBack: String? = null
}
