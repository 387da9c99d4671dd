package com.syrazo.nestle.entity

/**
 * Text and video instructions, both declared non-nullable Strings.
 */
data class DigitalVideoReadmeEntity(
    val textReadme: String, // string	文本说明
    val videoReadme: String // string	视频说明
)
