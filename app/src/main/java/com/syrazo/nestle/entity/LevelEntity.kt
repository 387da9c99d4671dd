package com.syrazo.nestle.entity

/**
 * A clerk's training level; no screen reads its fields yet.
 */
class LevelEntity
