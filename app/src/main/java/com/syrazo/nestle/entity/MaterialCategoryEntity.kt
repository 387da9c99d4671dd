/*
 * Category record with mutable selection flags.
 */
package com.syrazo.nestle.entity

data class MaterialCategoryEntity(
    val categoryName: String,
    val id: String,
    var isSelect: Boolean = false,  // 标记是否选中
    var isPreSelect: Boolean = false
) {
    /**
     * Mirrors isPreSelect; the setter is renamed because both properties would otherwise compile
     * to setPreSelect on the JVM.
     */
    @set:JvmName("setPreSelectAlias") var preSelect: Boolean
        get() = isPreSelect
        set(value) { isPreSelect = value }
}
