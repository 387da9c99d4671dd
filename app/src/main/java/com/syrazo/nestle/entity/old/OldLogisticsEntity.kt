/*
 * Holds one shipment's goods code, quantity, carrier, tracking number and its list of timestamped
 * tracking events.
 */
package com.syrazo.nestle.entity.old

class OldLogisticsEntity(
    val goodsCodeSale: String,
    val qty: String,
    val providerName: String,
    val trackNo: String,
    val trackingInfoList: List<TrackingInfo>
) {
    data class TrackingInfo(
        val content: String,
        val time: String,
    )
}
