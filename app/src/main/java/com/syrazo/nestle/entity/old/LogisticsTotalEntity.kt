/*
 * Holds a logistics status with its log time and a list of summaries pairing providers with
 * tracking numbers.
 */
package com.syrazo.nestle.entity.old

class LogisticsTotalEntity(val description:String,val displayName:String,val logTime:String,val logisticsSummaryList:List<LogisticsSummary>) {

    data class LogisticsSummary(val providerCode:String,val providerName:String,val trackNo:String)

}
