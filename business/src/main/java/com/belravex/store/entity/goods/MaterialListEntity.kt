/*
 * Holds a page of material posts, each with text, counts kept as strings, images, and optional
 * brand data both flattened and nested.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

class MaterialListEntity : BasePageEntity<MaterialListEntity.Item>() {
    /**
     * The three brand fields are nullable vars, so they can be filled or changed after
     * construction.
     */
    data class Item(
        val content: String,
        val createTime: String,
        val giveLikeNum: String,
        val id: String,
        val imageVOList: List<ImageVO>,
        val title: String,
        var goodsBrandName: String?,
        var goodsBrandLogo: String?,
        var goodsBrandCode: String?,
        val type: String,
        val viewNum: String,
        val goodsBrandExtendListVO: GoodsBrandExtendListVO?
    )

    data class ImageVO(
        val id: String,
        val url: String
    )

    /**
     * Nested brand record, which may be absent on an Item.
     */
    data class GoodsBrandExtendListVO(
        val anotherName: String,
        val coverImage: String,
        val englishName: String,
        val goodsBrandCode: String,
        val goodsBrandLogo: String,
        val goodsBrandName: String
    )
}
