/*
 * Immutable record of one brand's details: names, logo, background image and descriptive text,
 * with equality and copy provided by the data class.
 */
package com.belravex.store.entity.goods

/**
 * Only brandArticleMaterialVO may be null; every String field must be present.
 */
data class BrandInfoEntity(
    /**
     * 品牌介绍内容
     */
    val brandArticleMaterialVO: MaterialListEntity.Item?,
    val brandDescribe: String,
    val brandManual: String,
    /**
     * 品牌简介
     */
    val brandResume: String,
    /**
     * 品牌编码
     */
    val goodsBrandCode: String,
    /**
     * 品牌名称
     */
    val goodsBrandName: String,
    /**
     * 品牌logo
     */
    val goodsBrandLogo: String,
    /**
     * 品牌背景图
     */
    val backgroundImage: String,
    val anotherName: String,
    /**
     * 品牌英文名
     */
    val englishName: String,
)
