/*
 * Holds a host and a token as two immutable strings, with no defaults.
 */
package com.syrazo.nestle.entity

data class VoiceConfigEntity(
    val host: String,
    val token: String
)
