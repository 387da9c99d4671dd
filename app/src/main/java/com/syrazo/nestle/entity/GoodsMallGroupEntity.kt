/*
 * Plain value holder for one mall group: its id, image and display name.
 */
package com.syrazo.nestle.entity

data class GoodsMallGroupEntity(
    val groupId: String,
    val groupImage: String,
    val showName: String
)
