package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * A test result handed to the result screen: code is the score, message the verdict, data a
 * measured value.
 */
data class StoreHelpResultEntity(
    val code: String?,
    val message: String?,
    val data: String?
) : Serializable
