/*
 * Value holder with the same three group fields as GoodsMallGroupEntity: id, image and display
 * name.
 */
package com.syrazo.nestle.entity

data class GoodsMallGroupInfoEntity(
    val groupId:String,
    val groupImage:String,
    val showName:String,
)
