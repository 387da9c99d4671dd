package com.syrazo.nestle.entity

/**
 * An article or agreement text. contentType "1" means content is HTML; otherwise the article is
 * its images.
 */
data class ArticleEntity(
    val id: String,
    val title: String,
    val content: String?,
    val contentType: String?,
    val image1: String?,
    val image2: String?
)
