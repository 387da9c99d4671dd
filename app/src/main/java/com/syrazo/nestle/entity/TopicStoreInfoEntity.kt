package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * One store's entry in a topic, handed to the info dialog in an Intent extra.
 */
data class TopicStoreInfoEntity(
    val id: String?,
    val shopName: String?
) : Serializable
