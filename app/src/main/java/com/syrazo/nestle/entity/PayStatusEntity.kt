package com.syrazo.nestle.entity

/**
 * Whether an order is paid; no screen reads its fields yet.
 */
class PayStatusEntity
