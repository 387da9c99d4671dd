package com.syrazo.nestle.entity

/**
 * One question of the store help test: problemName is "title description", split at the first
 * space. isSelect is local: the answer picked.
 */
data class StoreHelpEntity(
    val problemName: String,
    val detailsList: MutableList<Details>
) {
    data class Details(
        val id: String?,
        val doctorHelpId: String?,
        val fraction: String?,
        val optionAnswer: String?,
        var isSelect: Boolean = false
    )
}
