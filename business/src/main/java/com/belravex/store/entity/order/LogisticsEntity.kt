/*
 * Holds one shipped item's carrier, tracking number and quantity, with its list of timed tracking
 * entries.
 */
package com.belravex.store.entity.order

data class LogisticsEntity(
    val goodsCodeSale: String,
    val qty: String,
    val providerName: String,
    val trackNo: String,
    val trackingInfoList: List<TrackingInfo>
) {
    data class TrackingInfo(val content: String, val time: String)
}
