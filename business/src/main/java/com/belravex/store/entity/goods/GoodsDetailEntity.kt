/*
 * Models the detail of one goods item as plain values, with nested types for an optional comment
 * and that comment's pictures.
 */
package com.belravex.store.entity.goods

/**
 * Prices, taxes and status flags are all strings, so any arithmetic or numeric comparison must
 * parse them first. isOnShelf is the only field that can be reassigned. goodsCommentVO,
 * goodsSaleMaterialVO and salePriceMin may be null.
 */
data class GoodsDetailEntity(
        val goodsBrandManual: String,
        val goodsStatus: String,
        val goodsCodeSale: String,
        val goodsCommentVO: Comment?,
        val goodsNameSale: String,
        val goodsSaleDescribeContent: String,
        val goodsSaleMaterialVO: MaterialListEntity.Item?,
        val goodsSalePictureUrlList: List<String>,
        val id: String,
        val managementType: String,
        val retailPrice: String,
        val showRetailTaxesPrice: String,
        val taxesByRetail: String,
        val salePriceMin: String?,
        val showSaleTaxesPrice: String,
        val basicUnit: String,
        val taxes: String,
        val profit:String,
        val chineseManual: String,
        val tradeType: String,
        var isOnShelf:Boolean,
        val goodsTag: String,
        val controlIsSale:String,
        val controlName:String,
        val controlStatus:String,
        val controlReject:String,
        val controlCode:String,
        val enableAddCart:String,
        val roomCode:String,
        val roomStatus:String
) {
        /**
         * The comment held by goodsCommentVO, whose pictures are listed in
         * goodsCommentPictureVOList.
         */
        data class Comment(
                val commentHeadImg: String,
                val commentName: String,
                val content: String,
                val createTime: String,
                val goodsCodeSale: String,
                val goodsCommentPictureVOList: List<GoodsCommentPictureVO>,
                val id: String
        )

        /**
         * One picture of a comment. Since sort is a string, ordering by it compares text, so "10"
         * sorts before "2" unless parsed first.
         */
        data class GoodsCommentPictureVO(
                val commentId: String,
                val id: String,
                val sort: String,
                val url: String
        )

        /**
         * Pairs an id with a url.
         */
        data class ImageList(val id: String, val url: String)
}
