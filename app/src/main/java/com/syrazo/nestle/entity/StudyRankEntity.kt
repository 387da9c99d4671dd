package com.syrazo.nestle.entity

/**
 * Learning time rankings, nationwide and within the service provider.
 */
data class StudyRankEntity(
    val rankingInCountry: MutableList<Ranking>?,
    val rankingInServiceProvider: MutableList<Ranking>?
) {
    data class Ranking(
        val accountName: String?,
        val shopName: String?,
        val learnTimeTotal: String?
    )
}
