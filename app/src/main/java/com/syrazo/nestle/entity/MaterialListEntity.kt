/*
 * Holds one page of material items by giving Item to BasePageEntity as its element type; each Item
 * carries text, image, video, price and QR code fields.
 */
package com.syrazo.nestle.entity

class MaterialListEntity : BasePageEntity<MaterialListEntity.Item>() {
    /**
     * Only downloadTimes is a var, so its count can change in place; prices and QR code values
     * stay strings, and isShowQrCode is an Int.
     */
    data class Item(
        val articleTitle: String,
        val goodsFrontCoverImage: String,
        var downloadTimes: Int,
        val accessTimes: String,
        val accessNumberTimes: String,
        val goodsName: String,
        val id: String,
        val tradeType: String,
        val imageList: List<String>,
        val isShowQrCode: Int,
        val keyWord: String,
        val qrCodeBottomSide: String,
        val qrCodeRightSide: String,
        val qrCodeSize: String,
        val priceOriginal: String,
        val priceRetail: String,
        //商品id
        val retailGoodsId: String,
        //规格id
        val goodsBatchId: String,
        //sku
        val skuId: String,
        //数量
        val quantity: String,
        val taxes: String,
        val fileType: String,
        val videoUrl: String,
        //封面图片
        val frontCoverImage: String,
        val priceTaxes: String,
        //佣金
        val commission: String,
    )
}
