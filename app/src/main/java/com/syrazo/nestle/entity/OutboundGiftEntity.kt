package com.syrazo.nestle.entity

/**
 * An outbound gift; no screen reads its fields yet.
 */
class OutboundGiftEntity
