/*
 * Holds one page of older order records: the base page entity is typed by Item, and each Item
 * nests its goods in goodsList. Amounts, statuses and times are all strings, so any arithmetic or
 * comparison must parse them first.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity

class OldOrderListEntity : BasePageEntity<OldOrderListEntity.Item>() {
    /**
     * pLastTime is the only mutable, nullable field, so it can be set or cleared after the item is
     * built.
     */
    data class Item(
            val createTime: String,
            val expiryTime: String,
            val tradeMode: String,
            val goodsList: List<Goods>,
            val payAmount: String,
            val promotionUsername: String,
            val promotionUserId: String,
            val orderSn: String,
            val orderStatus: String,
            val earning: String,
            val isShareBuy: String,
            val payId: String,
            val promotionUserTypeName: String,
            val promotionUserType: String,
            val payType: String,
            val payVoucher: String,
            val orderStatusDisplayName: String,
            var pLastTime:String?
    )

    /**
     * inputMessage defaults to empty, so a Goods built without it is never null there.
     */
    data class Goods(
            val expiryDate: String,
            val finalPrice: String,
            val goodsCodeSale: String,
            val goodsNameSale: String,
            val specName: String,
            val spec: String,
            val specQty: String,
            val thumbImgUrl: String,
            val tradeMode: String,
            val tradeModeName: String,
            //输入的留言内容
            var inputMessage:String = ""
    )
}
