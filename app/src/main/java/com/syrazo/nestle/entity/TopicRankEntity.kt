package com.syrazo.nestle.entity

/**
 * Stores ranked by likes in a topic.
 */
class TopicRankEntity : BasePageEntity<TopicRankEntity.Item>() {

    data class Item(
        val id: String?,
        val shopId: String?,
        val shopName: String?,
        val likes: String?
    )
}
