package com.syrazo.nestle.entity

/**
 * 商品相关类

 */
data class GoodsKeyEntity(
    val goodsId: String,//     商品编号
    val goodsName: String,//     商品名称
    val similarity: String//     相似度
)
