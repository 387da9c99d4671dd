/*
 * Holds the details of one order as immutable values: header fields for the buyer, shop, payment
 * and totals, plus lists of nested goods, logistics and discount records. Every amount, count and
 * time is kept as a String, so nothing here parses values or derives totals from the lists. Being
 * data classes, the outer type and its nested types get value equality, hashCode, copy and
 * toString over all constructor fields, including the lists. Only isShowASBtn is nullable; every
 * other field must be given a non-null value when an instance is built.
 */
package com.syrazo.nestle.entity

/***
 * 订单详情实体类
 */
data class OrderInfoEntity(
        val address: String,              // 收货地址
        val areaNames: String,             // 地区
        val goodsTotal: String,           // 商品件数
        val completeTime: String,          // 订单完成时间
        val discountCoupon: String,              // 优惠券减免
        val discountLivestream: String,              // 直播减免
        val discountPackage: String,              // 买赠减免
        val discountSpecialOffer: String,              // 特价减免
        val discountTotal: String,              // 总共优惠减免
        val employeeId: String,           // 员工ID
        val employeeName: String,            // 员工姓名
        val expressCompanyName: String,            // 快递公司名称
        val guideName: String,            // 导购员
        val isShowASBtn: Boolean?,             // 是否显示操作
        val isShowShareBtn: String,             // 是否显示分享按钮
        val finalTotal: String,             // 订单最终金额
        val goodsList: List<Goods>,
        val logisticsList: List<Logistics>,
        val discountList: List<Discount>,
        val idCardNumber: String,          // 证件号
        val memberId: String,             // 会员ID
        val memberNickname: String,             // 会员姓名
        val orderCode: String,          // 订单编号
        val orderTotal: String,             // 商品总价
        val orderType: String,             // 订单类型
        val paymentMoney: String,             // 支付金额
        val paymentNumber: String,             // 支付编号
        val paymentTime: String,             // 支付时间
        val paymentType: String,            // 支付类型
        val paymentTypeName: String,            // 付款方式
        val isPayed: Boolean,            // 是否支付
        val phone: String,            // 联系电话
        val receiver: String,            // 收件人
        val shopId: String,            // 商铺ID
        val shopName: String,            // 商铺名称
        val createTime: String,            // 下单时间
        val status: String,            // 订单状态
        val taxes: String,            // 税费
        val tradeType: String,          //交易类型
        val transFee: String//物流费用
){
    // One line item of the order. Its own goodsList holds further Goods, so an item can nest child
    // items at any depth, and an empty list ends the nesting. Code that walks items recurses
    // through these levels, and so do the generated equals, hashCode and toString.
    data class Goods(
            val brandName: String,           // 品牌名称
            val buyCount: String,            // 购买数量
            val attrNames: String,
            val chainCommission: String,            //渠道佣金
            val employeeCommission: String,           //员工佣金
            val goodsImages: String,            // 商品图片
            val goodsList: List<Goods>,
            val goodsName: String,            // 商品名称
            val goodsType: String,           // 商品类型
            val isReview: String,
            val memberId: String,            // 会员ID
            val priceOriginal: String,            // 原价
            val priceRetail: String,      // 零售价（实付金额）
            val quantity: String,            // 商品数量
            val retailGoodsId: String,            // 商品SPU_ID
            val shopCommission: String,            //店家佣金
            val shopId: String,           // 商铺ID
            val subTotal: String,            // 小计
            val termOfValidity: String,           //保质期
            val unit: String,     //单位
            val wrBatchSn: String//WMS批次号
    )
    // One shipment record. An order can carry several in logisticsList, each with a tracking
    // number and the carrier's code and name.
    data class Logistics(
            val logisticsCompanyCode: String,   //物流公司编码
            val logisticsCompanyName: String,    //物流名称
            val trackingSn: String     //物流单号
    )
    // One discount applied to the order, linked back to it by orderCode and to a sub-order by
    // detailId. Like the outer discount fields, discountMoney is a String, so matching these
    // entries against discountTotal needs parsing outside this class.
    data class Discount(
            val actDesc: String,  //优惠描述
            val actId: String,    //活动ID
            val actId2: String,   //在分享、心意卡优惠下，表示最终赠送的活动ID
            val actName: String,  //活动名称
            val detailId: String,  //子订单
            val discountMoney: String,   //优惠金额
            val id: String,
            val orderCode: String,    //订单编号
            val type: String   //优惠类型
    )
}
