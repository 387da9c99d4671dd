package com.syrazo.nestle.entity

/**
 * A marketing material page. contentType "2" means the page is materialImages (URLs separated by
 * ',' or ';'); otherwise materialContent is its HTML.
 */
data class ArticleMaterialEntity(
    val id: String,
    val contentType: String?,
    val materialContent: String?,
    val materialImages: String?
)
