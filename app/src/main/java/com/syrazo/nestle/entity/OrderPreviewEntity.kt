/*
 * Holds one order preview: the delivery address, the goods lines, the express carriers that can be
 * chosen, the coupons and every money amount. All amounts and flags are Strings, not numbers. The
 * nested Address, Express and Goods types make up the top-level record, and Goods nests inside
 * itself through bundleGoodsList. Only the two agreement fields are var. The lists are
 * MutableList, so their contents can change after the record is built.
 */
package com.syrazo.nestle.entity

/**
 * Totals such as finalTotal, discountTotal and transFee are text, so callers must parse them
 * before doing any arithmetic. errorMsg exists at both the order level and the goods level.
 */
data class OrderPreviewEntity(
        val address: Address,
        val areaCode1: String, //可以寄达的省份编码
        val canSelectExpress: String, //可以选择的物流
        val couponList: MutableList<GoodsInfoEntity.CouponItem>,
        val discountCoupon: String,
        val discountLivestream: String,
        val discountPackage: String,
        val discountTotal: String,
        val errorMsg: String,
        val expressList: MutableList<Express>,
        val finalTotal: String,
        val taxes: String, //关税
        val employeeCommission: String,//员工提点
        val shopCommission: String, //门店提点
        val showRebateTotal: String, //提点金额
        val goodsList: MutableList<Goods>,
        val orderSource: String,
        val orderTotal: String,
        val regionalManager: String,
        val shopId: String,
        val shopName: String,
        val subTotal: String,
        val terminalCode: String,
        var isSignBuyAgreement: String,
        var isSignSaleAgreement: String,
        val freeShippingTips: String,
        val freeShippingLabel: String,
        val transFee: String //运费
) {
  /**
   * As a data class, equality uses both the code and the name. Two carriers with the same name but
   * different codes therefore print alike yet compare unequal.
   */
  data class Express(
          val expressCode: String,
          val expressName: String
  ) {
    // Shown directly as the option text in express pickers
    override fun toString(): String {
      // Because only the name is returned, expressCode never shows in the string form.
      return expressName
    }
  }

  /**
   * The region is held as three separate codes plus one areaNames string. The flags isDefault and
   * isRealName are Strings, so compare them as text.
   */
  data class Address(
          val address: String,
          val areaCode1: String,
          val areaCode2: String,
          val areaCode3: String,
          val areaNames: String,
          val contact: String,
          val id: String,
          val idCardBackImage: String,
          val idCardFrontImage: String,
          val idCardNumber: String,
          val isDefault: String,
          val isRealName: String,
          val shopType: String,
          val shopName: String,
          val memberId: String,
          val phone: String
  )

  /**
   * bundleGoodsList holds more Goods of this same type, so a bundle can nest to any depth. Walking
   * every item therefore needs recursion.
   */
  data class Goods(
          val attrNames: String,
          val brandId: String,
          val brandName: String,
          val buyCount: String,
          val buyCountLimit: String,
          val buyCountLower: String,
          val buyCountStep: String,
          val goodsBatchId: String,
          val categoryIds: String,
          val categoryNames: String,
          val discountCoupon: String,
          val discountLivestream: String,
          val errorMsg: String,
          val freightTemplateId: String,
          val freightTemplateType: String,
          val goodsId: String,
          val goodsImages: String,
          val goodsName: String,
          val grossWeight: String,
          val inventoryId: String,
          val price: String,
          val priceOriginal: String,
          val singlePriceWithTax: String, //含税单价
          val singleTax: String, //单个关税
          val manualPrice: String,
          val quantity: String,
          val quotaId: String,
          val shipperType: String,
          val shoppingCartId: String,
          val skuBatchId: String,
          val skuId: String,
          val spuId: String,
          val taxes: String, //关税
          val termOfValidity: String,
          val thirdGoodsCode: String,
          val transFee: String,
          val warehouseId: String,
          val wrBatchId: String,
          val wrBatchSn: String,
          val goodsType: String, //商品类型（单品/组合商品）
          val supplierWareSeatCode: String,
          val bundleGoodsList: MutableList<Goods>,
          val wrGoodsCode: String,
          val wscode: String
  )
}
