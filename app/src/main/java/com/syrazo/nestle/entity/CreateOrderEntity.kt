package com.syrazo.nestle.entity

/**
 * A created order: the code the pay screen and the share link use.
 */
data class CreateOrderEntity(
    val orderCode: String
)
