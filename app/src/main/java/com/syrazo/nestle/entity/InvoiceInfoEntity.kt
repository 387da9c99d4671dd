package com.syrazo.nestle.entity

/**
 * The store's invoice details; no screen reads its fields yet.
 */
class InvoiceInfoEntity
