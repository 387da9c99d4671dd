/*
 * Immutable data holder for one category; its two list fields are List<Any>, leaving element types
 * unspecified.
 */
package com.belravex.store.entity.goods

data class CategoryEntity(
    val goodsTypeAttributeVOList: List<Any>,
    val goodsTypeBrandVOList: List<Any>,
    val id: String,
    val name: String,
    val picture: String,
    val pid: String,
    val pidUrl: String,
    val rank: String,
    val sort: String
)
