/*
 * Groups the values of a finished session, all as strings: an identifier, an audio URL, a report,
 * a score and a duration in raw and formatted form.
 */
package com.syrazo.nestle.entity

data class VoiceFinishEntity(
    val audioFileUrl: String,
    val evaluationReport: String,
    val id: String,
    val overallScore: String,
    val serviceDuration: String,
    val serviceDurationFormat: String
)
