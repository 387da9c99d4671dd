/*
 * Holds one product's detail data as plain values with no parsing or validation logic of its own.
 * Nested data classes carry batches with their specs, coupons, a special offer, reviews, and
 * package rules with their goods. Most fields are Strings, including flags, prices and times. Only
 * isFavorite and each Spec's tempCount can change after construction, and favorite is a second
 * name for isFavorite.
 */
package com.syrazo.nestle.entity

/**
 * Being a data class, equals, hashCode and copy cover every constructor field. Flipping the var
 * isFavorite therefore changes equality and the hash, so an instance kept in a hash-based set or
 * map can no longer be found after that change.
 */
data class GoodsInfoEntity(
    val allowApplyGoodsControl: String,//是否是控货商品
    val batchList: List<Batch>,//批次信息，
    val labels: List<Labels>,
    val brandIconUrl: String,
    val brandName: String,
    val buyCountLimit: Int,  //最大购买数量
    val buyCountLower: Int,//最小购买数量
    val buyCountStep: Int,//购买步长
    val couponList: List<CouponItem>,
    val frontCoverImage: String,//商品图片
    val goodsBatchId: String,
    val goodsDetail: String,
    val pushSystemType: String,
    val goodsId: String,
    val controlRuleId: String,
    val goodsImages: String,
    val goodsName: String,
    val goodsReviewList: List<GoodsReview>,
    val goodsType: String,
    val inventoryNumber: Int,
    val nationName: String,
    val nationalFlagIconUrl: String,
    val packageRuleList: List<PackageRuleList>,
    val priceOriginal: String,
    val priceRetail: String,
    val salesVolume: String,
    val serviceTelMember: String,
    val skuId: String,
    val specialOfferInfo: SpecialOffer,
    val status: String,
    val nonBatch: String,//：是否有批次
    val profit: String,
    var isFavorite: String,
    val taxes: String,
    val priceTotal: String,
    val priceTotalNoTaxes: String,
    val taxesTotal: String,
    val priceUnit: String,
    val taxesUnit: String,
    val categoryName1: String,
    val categoryName2: String,
    val categoryName3: String,
    val passCertImg: String,
    val declareCustomsImg: String,
    val tradeType: String,
) {
    /**
     * favorite reads and writes isFavorite directly and stores nothing of its own. The JVM setter
     * for isFavorite is already named setFavorite, and favorite's default setter would get that
     * same name. The JvmName annotation renames this one to setFavoriteAlias so the two do not
     * clash.
     */
    @set:JvmName("setFavoriteAlias") var favorite: String
        get() = isFavorite
        set(value) { isFavorite = value }

    /**
     * Each batch owns its own specList, so one product can offer different units and prices per
     * batch.
     */
    data class Batch(
        val batchSn: String,//批次
        val customsName: String,//报关单名称
        val expireDate: String,//有效日期
        val pushSystemType: String,
        val label: String,
        val specList: List<Spec>,//属性
    )

    data class Labels(
        val label: String,
    )

    /**
     * tempCount is the only mutable field here and is a String, while the stock count quantity is
     * an Int. Callers must convert between the two when comparing them.
     */
    data class Spec(
        val goodsBatchId: String,//批次ID
        val goodsId: String,//商品ID
        val goodsUnitName: String,//单位名称
        val price: String,
        val quantity: Int,//庫存
        var tempCount: String//自定義數量
    )

    data class CouponItem(
        val actEndTime: String,
        val actRule: String,
        val actStartTime: String,
        val couponId: String,
        val couponName: String,
        val couponRemarks: String,
        val couponType: String,
        val discount: String,
        val discountMoney: String,
        val id: String,
        val limitNumber: String,
        val memberOwnCouponId: String,
        val memberType: String,
        val orderMoneyMin: String,
        val sendType: String,
        val shopType: String,
        val skuIdList: String,
        val status: String,
        val useEndTime: String,
        val useStartTime: String,
        val useTimeDays: String,
        val userTimeType: String
    )


    data class SpecialOffer(
        val actEndTime: String,
        val actId: String,
        val actName: String,
        val actStartTime: String,
        val allowUseCoupon: String,
        val priceSpecialOffer: String,
        val retailGoodsId: String
    )

    /**
     * score is a Float, unlike the other review fields, which are all Strings.
     */
    data class GoodsReview(
        val id: String,
        val isAnonymous: String,
        val memberId: String,
        val memberName: String,
        val memberImages: String,
        val orderCode: String,
        val reviewsContent: String,
        val reviewsImages: String,
        val score: Float,
        val shopId: String,
        val shopName: String,
        val skuId: String,
        val skuName: String,
        val status: String
    )

    /**
     * A package's buy-count limits, lower bound and step are Strings, while the product-level ones
     * are Ints. Code that treats both alike has to parse these first.
     */
    data class PackageRuleList(
        val actEndTime: String,
        val actName: String,
        val actStartTime: String,
        val allowUseCoupon: String,
        val buyCountLimit: String,
        val buyCountLower: String,
        val buyCountStep: String,
        val details: String,
        val errorMsg: String,
        val freightTemplateId: String,
        val frontCoverImage: String,
        val goodsList: List<Goods>,
        val packageDiscount: String,
        val packageId: String,
        val packageName: String,
        val packageRuleId: String,
        val pricePackage: String,
        val taxesType: String,
    )

    data class Goods(
        val goodsCount: String,
        val packageDiscount: String,
        val priceOriginal: String,
        val retailGoodsId: String,
        val skuId: String,
    )

}
