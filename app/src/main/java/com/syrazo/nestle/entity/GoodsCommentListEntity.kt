package com.syrazo.nestle.entity

/**
 * Goods reviews. reviewsImages holds image URLs separated by ',' or ';'.
 */
class GoodsCommentListEntity : BasePageEntity<GoodsCommentListEntity.Item>() {

    data class Item(
        val memberImages: String?,
        val memberName: String?,
        val createTime: String?,
        val reviewsContent: String?,
        val reviewsImages: String?,
        val score: Float
    )
}
