package com.syrazo.nestle.entity

/**
 * A clerk who can record outbound; no screen reads its fields yet.
 */
class OutboundStaffEntity
