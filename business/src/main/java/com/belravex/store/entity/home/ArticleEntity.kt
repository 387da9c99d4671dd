/*
 * Holds one article's fields; counts and times are kept as strings.
 */
package com.belravex.store.entity.home

data class ArticleEntity(
    val content: String,
    val coverImageUrl: String,
    val createTime: String,
    val giveLikeNum: String,
    val id: String,
    val name: String,
    val viewNum: String
)
