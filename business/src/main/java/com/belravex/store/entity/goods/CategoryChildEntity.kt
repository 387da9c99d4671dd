/*
 * Immutable data holders that bundle brand entries, banners reusing HomeEntity.Banner, and a
 * category tree into one object.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.home.HomeEntity

data class CategoryChildEntity(
    val brandGoodsTypeVOList: List<BrandGoodsTypeVO>,
    val goodsTypeAdvertVOList: List<HomeEntity.Banner>,
    val treeList: List<Tree>
) {
    data class BrandGoodsTypeVO(
        val anotherName: String,
        val firstTypeId: String,
        val goodsBrandCode: String,
        val goodsBrandLogo: String,
        val goodsBrandName: String
    )

    /**
     * Children repeats Tree's fields without a children list, so the tree nests only two levels
     * deep.
     */
    data class Tree(
        val children: List<Children>,
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )

    data class Children(
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )
}
