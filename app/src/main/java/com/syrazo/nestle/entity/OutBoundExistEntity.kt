package com.syrazo.nestle.entity

/**
 * Whether an outbound code exists; no screen reads its fields yet.
 */
class OutBoundExistEntity
