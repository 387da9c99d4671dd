package com.syrazo.nestle.entity

/**
 * Purchase figures; no screen reads its fields yet.
 */
class PurchaseDataEntity
