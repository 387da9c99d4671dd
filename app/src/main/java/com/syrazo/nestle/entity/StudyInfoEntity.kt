package com.syrazo.nestle.entity

/**
 * A clerk's training summary; no screen reads its fields yet.
 */
class StudyInfoEntity
