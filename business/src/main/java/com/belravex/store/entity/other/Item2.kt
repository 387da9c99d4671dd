package com.belravex.store.entity.other

/**
 * A label a with its code b.
 */
data class Item2(val a: String, val b: String)
