/*
 * Types a paged result through BasePageEntity whose entries are Item records, each linking a model
 * and a video to a shop plus a display status.
 */
package com.syrazo.nestle.entity

class DigitalMaterialEntity : BasePageEntity<DigitalMaterialEntity.Item>(){

    /**
     * All seventeen fields are non-null Strings, videoSeconds and videoSize included.
     */
    data class Item(
        val createTime: String,
        val createName: String,
        val id: String,
        val modelCode: String,
        val modelId: String,
        val modelName: String,
        val shopId: String,
        val shopName: String,
        val showStatus: String,
        val showStatusDesc: String,
        val videoId: String,
        val videoName: String,
        val videoSeconds: String,
        val title: String,
        val videoSize: String,
        val modelCoverUrl: String,
        val videoUrl: String
    )

}
