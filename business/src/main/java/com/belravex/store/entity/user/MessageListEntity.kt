package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

/**
 * One page of articles. viewNum and giveLikeNum arrive as strings, so parse them before doing any
 * arithmetic.
 */
class MessageListEntity : BasePageEntity<MessageListEntity.Item>() {

    /**
     * {
     *  id: string 文章ID
     *  name: string 文章标题
     *  content: string  文章内容
     *  coverImageUrl: string 文章封面图
     *  viewNum: string 浏览量
     *  giveLikeNum: string 点赞数量
     *  createTime: string 创建时间
     */


    data class Item(
        val content: String,
        val coverImageUrl: String,
        val createTime: String,
        val giveLikeNum: String,
        val id: String,
        val name: String,
        val viewNum: String
    )
}
