/*
 * Brand record whose two mutable flags track selection and pre-selection.
 */
package com.syrazo.nestle.entity

data class MaterialBrandEntity(
    val brandId: String,
    val brandName: String,
    val id: String,
    var isSelect: Boolean = false,  // 标记是否选中
    var isPreSelect: Boolean = false
)
