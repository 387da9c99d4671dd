/*
 * Holds one goods item's brand, origin, image, price and purchase-rule data, with every field,
 * including counts and prices, kept as a String.
 */
package com.syrazo.nestle.entity

/**
 * Buy count limit, minimum and step are strings here, so any quantity arithmetic needs them parsed
 * first.
 */
data class WxGoodsEntity(
    val brandIconUrl: String,  // 品牌图标路径
    val brandName: String,  // 品牌名称
    val buyCountLimit: String,  // 每次购买限制
    val buyCountLower: String,  // 每次需要最小购买数量
    val buyCountStep: String,  // 购买数量步长
    val frontCoverImage: String, // 正面
    val goodsBatchId: String,
    val goodsId: String, // 商品ID
    val goodsImages: String, // 商品图片
    val goodsName: String,
    val havePackage: String,
    val haveSpecialOffer: String,
    val id: String, // 主键ID
    val nationName: String,
    val nationalFlagIconUrl: String,
    val priceRetail: String,
    val finalTotalPriceUnit: String,
    val priceRetailUnit: String,
    val shopQrcodeBase64: String, // 店铺二维码信息
    val taxes: String,
)
