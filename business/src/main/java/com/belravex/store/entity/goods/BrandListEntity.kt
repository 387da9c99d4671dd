/*
 * Models one page of brands: BasePageEntity supplies the paging, and each Item is a brand summary
 * with an optional article.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

class BrandListEntity : BasePageEntity<BrandListEntity.Item>() {
    data class Item(
        val brandArticleMaterialVO: BrandArticleMaterialVO?,
        val goodsBrandCode: String,
        val goodsBrandLogo: String,
        val goodsBrandName: String,
        val coverImage: String,
        val anotherName: String,
        val englishName: String,
    )

    /**
     * Article attached to a brand; imageList is non-null, so an article without images holds an
     * empty list.
     */
    data class BrandArticleMaterialVO(
        val content: String,
        val id: String,
        val imageList: List<String>,
        val title: String,
    )
}
