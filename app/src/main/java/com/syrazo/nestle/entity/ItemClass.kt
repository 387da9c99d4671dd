package com.syrazo.nestle.entity

/**
 * One entry of a grid menu: its id, name, icon and the screen it opens (null when none yet).
 */
data class ItemClass(
    val id: Int,
    val name: String,
    val res: Int,
    val clazz: Class<*>?
)
