/*
 * Holds one agreement record as received, with every field, flags and times included, typed as a
 * plain string.
 */
package com.syrazo.nestle.entity

/**
 * Equality, hashing and copy cover all twelve constructor fields.
 */
data class AgreementListEntity(
        val content: String,
        val contentChanged: String,
        val contentChangedTime: String,
        val contentId: String,
        val contentType: String,
        val id: String,
        val isRead: String,
        val isUpdateBallFrame: String,
        val popType: String,
        val readTime: String,
        val sysType: String,
        val title: String
)
