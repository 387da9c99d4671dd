package com.syrazo.nestle.entity

/**
 * One parcel: its company, tracking number and traces.
 */
data class LogisticsEntity(
    val logisticsCompanyName: String?,
    val trackingSn: String?,
    val traceList: MutableList<Trace>?
) {
    data class Trace(
        val content: String?,
        val time: String?
    )
}
