/*
 * Models one page of an order list: the page is parameterized with Item, and each Item carries its
 * goods as a mutable list of Goods. Apart from that list, every field is a String.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class OrderListEntity : BasePageEntity<OrderListEntity.Item>() {

    /**
     * Status, trade mode and flag values stay raw strings, so callers compare them against codes
     * such as "1" or "O". pLastTime is the only mutable field and may be null.
     */
    data class Item(
            val createTime: String,//下单时间
            val expiryTime: String,//倒计时时间(正数后台为准,负数把到0)
            val tradeMode: String,//商品贸易方式 O:自营, V:VIP商品
            val goodsList: MutableList<Goods>,
            val payAmount: String,
            val promotionUsername: String,//销售人员名称
            val promotionUserId: String,//部门编号
            val orderSn: String,//订单编号
            val orderStatus: String,// 0待付款,5已取消6待发货,7已发货,8待收货,9已收货,10已收货,
            val earning: String,//销售提成金额
            val isShareBuy: String,//共享买手标识 	1是 0否
            val promotionUserTypeName: String,
            val promotionUserType: String,//销售人员类型 A 共享买手
            val payType: String,//支付方式
            val payVoucher: String,
            val orderStatusDisplayName: String,
            var pLastTime: String?    //倒计时时间
    )

    /**
     * inputMessage is the only field with a default and the only var, so a Goods can be built
     * without it and changed later.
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
            val tradeMode: String,//O:自营,V:VIP商品
            val tradeModeName: String,
            var inputMessage: String = ""
    )
}
