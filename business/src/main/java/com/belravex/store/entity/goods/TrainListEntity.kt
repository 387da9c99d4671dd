/*
 * Holds a named, valued group whose list contains X entries with content, cover image, creation
 * time, like count and view count.
 */
package com.belravex.store.entity.goods

data class TrainListEntity(
    val list: List<X>,
    val name: String,
    val value: String
) {
    data class X(
        val briefIntroduction: String,
        val content: String,
        val coverImageUrl: String,
        val createTime: String,
        val giveLikeNum: Int,
        val id: String,
        val name: String,
        val viewNum: String
    )
}
