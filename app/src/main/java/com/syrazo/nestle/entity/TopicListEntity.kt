package com.syrazo.nestle.entity

/**
 * The store's topics; no screen reads its fields yet.
 */
class TopicListEntity
