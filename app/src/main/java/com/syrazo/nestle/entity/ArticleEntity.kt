package com.syrazo.nestle.entity

/**
 * An article or agreement text. contentType "1" means content is HTML; otherwise the article is
 * its images. As a page (WebActivity, WebSignActivity): name is its title, state "1" shows content
 * and "2" opens url.
 */
data class ArticleEntity(
    val id: String,
    val title: String,
    val content: String?,
    val contentType: String?,
    val image1: String?,
    val image2: String?,
    val name: String?,
    val state: String?,
    val url: String?
)
