package com.belravex.store.entity.other

/**
 * A name shown with its code.
 */
data class Item2(val name: String, val code: String)
