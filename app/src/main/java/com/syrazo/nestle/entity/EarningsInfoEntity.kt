package com.syrazo.nestle.entity

/**
 * The store's earnings summary; no screen reads its fields yet.
 */
class EarningsInfoEntity
