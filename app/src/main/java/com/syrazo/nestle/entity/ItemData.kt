/*
 * Immutable record pairing an id with a name and description.
 */
package com.syrazo.nestle.entity

data class ItemData(val id: String, val name: String, val desc: String)
