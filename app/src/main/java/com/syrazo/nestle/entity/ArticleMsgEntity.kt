package com.syrazo.nestle.entity

/**
 * A message-center article.
 */
data class ArticleMsgEntity(
    val id: String,
    val title: String?,
    val content: String?
)
