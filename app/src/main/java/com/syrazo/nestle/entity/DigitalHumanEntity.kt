/*
 * Holds one selectable model record whose text form is just its modelName.
 */
package com.syrazo.nestle.entity

data class DigitalHumanEntity(
        val id: String?,
        val modelCode: String?,
        val modelName: String,
        var isSelect: Boolean = false
){
    override fun toString(): String {
        return modelName
    }
}
