package com.syrazo.nestle.entity

/**
 * The answer to an outbound entry; no screen reads its fields yet.
 */
class OutBoundAddEntity
