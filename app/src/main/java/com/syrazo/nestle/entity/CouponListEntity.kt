/*
 * Defines a paged coupon list whose elements are the nested Item.
 */
package com.syrazo.nestle.entity

class CouponListEntity : BasePageEntity<CouponListEntity.Item>() {
    /**
     * Every field is a mutable non-null String, so amounts, days and times are held as text.
     */
    data class Item(
        var couponId: String,
        var ownId: String,
        var couponName: String,
        var couponRemarks: String,
        var couponType: String,
        var actStartTime: String,
        var actEndTime: String,
        var userTimeType: String,
        var useStartTime: String,
        var useEndTime: String,
        var isUse: String,
        var moneyMin: String,
        var discountMoney: String,
        var useTimeDays: String
    )
}
