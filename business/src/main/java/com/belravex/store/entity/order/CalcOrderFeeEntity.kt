/*
 * Carries an order's fee breakdown (discounts, tax, shipping, expected return and amount to pay),
 * all as unparsed strings.
 */
package com.belravex.store.entity.order

data class CalcOrderFeeEntity(
        val activityDiscount: String,
        val bonusDiscount: String,
        val expectedReturn: String,
        val payAmount: String,
        val shippingFee: String,
        val totalDiscount: String,
        val totalTax: String
)
