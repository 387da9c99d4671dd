package com.syrazo.nestle.entity

/**
 * The goods labels; no screen reads its fields yet.
 */
class GoodsLabelEntity
