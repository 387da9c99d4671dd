package com.syrazo.nestle.entity

/**
 * An operator agreement; no screen reads its fields yet.
 */
class OperatorAgreementEntity
