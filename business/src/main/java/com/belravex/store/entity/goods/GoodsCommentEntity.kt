/*
 * Models a paged list of goods comments: the base page type holds Item entries, and each Item
 * nests its pictures as GoodsCommentPictureVO values.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/*
 * @描述: 商品评论
 */
class GoodsCommentEntity : BasePageEntity<GoodsCommentEntity.Item>() {
    /**
     * All fields are non-null; a comment's pictures are held in goodsCommentPictureVOList.
     */
    data class Item(
        val commentHeadImg: String,
        val commentName: String,
        val content: String,
        val createTime: String,
        val goodsCodeSale: String,
        val goodsCommentPictureVOList: List<GoodsCommentPictureVO>,
        val id: String,
    )


    /**
     * sort is a String, so sorting pictures by it compares text, not numbers.
     */
    data class GoodsCommentPictureVO(
        val commentId: String,
        val id: String,
        val sort: String,
        val url: String,
    )

}
