package com.syrazo.nestle.entity

/**
 * The answer to writing off a gift voucher code.
 */
class GiftWriteEntity
