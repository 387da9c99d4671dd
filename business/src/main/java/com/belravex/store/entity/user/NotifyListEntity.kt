package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

/**
 * isRead is mutable and absent from the documented payload, so read state can be changed locally.
 */
class NotifyListEntity : BasePageEntity<NotifyListEntity.Item>() {

    /**
     * {
     * noticeTitle: string  标题
     * noticeContent: string  内容
     * pushTime: string   推送时间
     * pushId: string   消息id
     * showType： string   展示类型
     * }
     */

    data class Item(
        var isRead: Boolean,
        val noticeContent: String,
        val noticeTitle: String,
        val pushId: String,
        val pushTime: String,
        val showType: String
    )
}
