package com.syrazo.nestle.entity

/**
 * What the pay SDK needs: paymentInfo is sent to it as a JSON string.
 */
data class PayInfoEntity(
    val paymentInfo: Map<String, Any>?
)
