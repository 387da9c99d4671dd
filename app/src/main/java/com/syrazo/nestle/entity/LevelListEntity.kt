package com.syrazo.nestle.entity

/**
 * One training level; no screen reads its fields yet.
 */
class LevelListEntity
