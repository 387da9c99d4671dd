package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * A topic check-in activity. status "1" runs, "2" ended, "3" not started; signUpFlag "1" means
 * the store joined, and views, likes and ranking are its figures.
 */
data class TopicInfoEntity(
    val assistId: String?,
    val assistName: String?,
    val frontCoverImage: String?,
    val actRuleImage: String?,
    val startTime: String?,
    val endTime: String?,
    val status: String?,
    val signUpFlag: String?,
    val views: String?,
    val likes: String?,
    val ranking: String?
) : Serializable
