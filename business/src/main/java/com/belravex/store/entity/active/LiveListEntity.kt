/*
 * Passes Item as the type argument of BasePageEntity, so that base class is parameterized by these
 * records.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class LiveListEntity : BasePageEntity<LiveListEntity.Item>() {
    /**
     * Every field is a non-null String, so status and start time stay unparsed text.
     */
    data class Item(
        val feedsImg: String,
        val introduce: String,
        val liveStatus: String,
        val name: String,
        val noticeImg: String,
        val openReplay: String,
        val roomCode: String,
        val startTime: String,
        val status: String
    )
}
