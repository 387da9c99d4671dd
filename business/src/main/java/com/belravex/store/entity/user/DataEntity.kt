/*
 * Holds a name, a nullable value and a code, and prints as just the name.
 */
package com.belravex.store.entity.user

data class DataEntity(
    val name: String,
    val value: String?,
    val code: String,
) {
    override fun toString(): String {
        return name
    }
}
