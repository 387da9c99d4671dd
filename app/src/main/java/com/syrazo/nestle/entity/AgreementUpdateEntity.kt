/*
 * Holds one agreement to show or sign, and is Serializable so instances can go through Java
 * serialization.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * readTime and isSign are var and can change after construction; isSign starts false.
 */
data class AgreementUpdateEntity(
    val agreementId: String,
    val content: String,
    val contentChanged: String,
    val contentChangedTime: String,
    val contentType: String,
    val isUpdateBallFrame: String,
    val popType: String,
    var readTime: Int,
    val title: String,
    var isSign : Boolean = false
) : Serializable {
    /**
     * Returns title, so name and title always match.
     */
    val agreementName: String get() = title
}
