package com.syrazo.nestle.entity

/**
 * One page of uploaded video records, with its element type fixed to Item through BasePageEntity.
 */
class DigitalVideoEntity : BasePageEntity<DigitalVideoEntity.Item>() {
    /**
     * videoSeconds and videoSize are Strings, so parse them before comparing or summing.
     */
    data class Item(
        val auditRemark: String, // string	审核备注
        val auditStatus: String, // string	审核状态
        val auditStatusDesc: String, // string	审核状态描述
        val checkResult: String, // string	作品质量审核结果
        val createTime: String, // string	上传时间
        val createName: String, // string	上传人姓名
        val id: String, // string	作品记录id
        val modelCode: String, // string	型号代码
        val modelId: String, // string	型号id
        val modelName: String, // string	型号名称
        val modelVideoUrls: List<String>,
        val shopName: String, // string	商家名称
        val updateTime: String, // string	修改时间
        val videoStatus: String, // string	作品状态
        val videoStatusDesc: String, // string	作品状态描述
        val videoSeconds: String,
        val videoSize: String,
        val modelCoverUrl: String, // string	型号图片
        val videoUrl: String // string	视频地址
    )
}
