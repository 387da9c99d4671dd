/*
 * Pairs a result string with a createTime that, unlike result, can be reassigned after
 * construction.
 */
package com.syrazo.nestle.entity

data class VoiceReplyHelpEntity(
    var createTime: String,
    val result: String
)
