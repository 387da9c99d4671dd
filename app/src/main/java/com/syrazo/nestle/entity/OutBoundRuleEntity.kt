package com.syrazo.nestle.entity

/**
 * The outbound rules; no screen reads its fields yet.
 */
class OutBoundRuleEntity
