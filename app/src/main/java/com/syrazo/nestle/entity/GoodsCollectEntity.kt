/*
 * Pages collected goods through BasePageEntity, with Item as the element type.
 */
package com.syrazo.nestle.entity

class GoodsCollectEntity() : BasePageEntity<GoodsCollectEntity.Item>() {
    /**
     * Only isSelect is mutable, defaulting to false, so selection toggles without copying the
     * item.
     */
    data class Item(
        val frontCoverImage: String,
        val goodsCode: String,
        val goodsId: String,
        val goodsImages: String,
        val goodsName: String,
        val goodsNumber: String,
        val id: String,
        val price: String,
        val status: String,
        val tradeModeCode: String,
        val nonBatch: String,
        var isSelect: Boolean = false
    )
}
