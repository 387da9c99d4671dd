package com.syrazo.nestle.entity

/**
 * Past purchase checks; no screen reads its fields yet.
 */
class PurchaseCheckHistoryEntity
