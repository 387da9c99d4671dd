/*
 * Order list records for a paged result, modelled as plain data. OrderListEntity types its base
 * page with the nested Item, so each entry is one order. An order holds its amounts, parties,
 * payment and status as strings, plus its goods lines and discounts. Goods entries can nest
 * further Goods, and their input fields are the only mutable state.
 */
package com.syrazo.nestle.entity

/**
 * The page element type is fixed to Item, so list code reads orders directly without casting.
 */
class OrderListEntity : BasePageEntity<OrderListEntity.Item>() {
    /**
     * All fields are non-null Strings except isShowASBtn, a nullable Boolean, so a missing value
     * yields null there. Money fields need parsing before any arithmetic.
     */
    data class Item(
        val commission: String,
        val createTime: String,
        val detailList: List<Goods>,
        val discountList: List<Discount>,
        val isPackage: String,
        val discountTotal: String,
        val employeeCommission: String,
        val employeeName: String,
        val finalTotal: String,
        val orderCode: String,
        val isShowASBtn: Boolean?,
        val isShowShareBtn: String,
        val placeOrder: String,
        val placeOrderShopName: String,
        val placeOrderShopType: String,
        val placeOrderShopId: String,
        val orderTotal: String,
        val orderType: String,
        val paymentMoney: String,
        val paymentTime: String,
        val paymentType: String,
        val paymentTypeName: String,
        val phone: String,
        val proof: List<String>,
        //代付者名字
        val payer: String,
        val payRemark: String,
        val receiver: String,
        val offlineRejectionReason: String,
        val shopCommission: String,
        val shopId: String,
        val employeeId: String,
        val shopName: String,
        val status: String,

    )

    /**
     * The goodsList field makes Goods recursive, so code walking it must recurse. The input fields
     * are var, and a data class counts them in equals and hashCode, so editing one changes
     * equality.
     */
    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val d2bGoodsId: String,
        val goodsList: List<Goods>,
        val batchSn: String,
        val goodsName: String,
        val goodsType: String,
        //商品售卖单价
        val priceRetail: String,

        //成分标原价
        val priceOriginal: String,
        val price: String,
        val quantity: String,
        val termOfValidity: String,
        val unit: String,
        //晒单描述
        var inputContent: String?,
        //晒单评分
        var inputScore: Int,
        //晒单图片List
        var inputImages: MutableList<String?>?

    )

    /**
     * The orderCode field ties each discount to its order. The discountMoney field is a String and
     * needs parsing before it is summed.
     */
    data class Discount(
        val actDesc: String,
        val actId: String,
        val actId2: String,
        val actName: String,
        val detailId: String,
        val discountMoney: String,
        val id: String,
        val orderCode: String,
        val type: String
    )


}
