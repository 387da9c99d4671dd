/*
 * Groups one transaction number and a URL with the payment methods offered for it, each method
 * kept as plain strings.
 */
package com.belravex.store.entity.order

data class PayWayEntity(
    val askPayUrl: String,
    val paymentListVO: List<PaymentVO>,
    val transactionNo: String
) {
    data class PaymentVO(
        val alias: String,
        val extraJson: String,
        val id: String,
        val name: String
    )
}
