package com.syrazo.nestle.entity

/**
 * One clerk's learning record: minutes, courses and ranks.
 */
data class StudyStaffEntity(
    val accountName: String?,
    val rankingInCountry: String?,
    val rankingInServiceProvider: String?,
    val learnTimeTotal: String?,
    val learnTimeThisMonth: String?,
    val courseCompleteTotal: String?,
    val courseCompleteThisMonth: String?,
    val courseNotComplete: String?
)
