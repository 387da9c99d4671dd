/*
 * Summarizes logistics as a description, display name and log time, plus a list of carrier and
 * tracking-number entries.
 */
package com.belravex.store.entity.order

data class LogisticsTotalEntity(
    val description: String,
    val displayName: String,
    val logTime: String,
    val logisticsSummaryList: List<LogisticsSummary>
) {
    data class LogisticsSummary(
        val providerCode: String,
        val providerName: String,
        val trackNo: String
    )
}
