/*
 * Describes a provider whose toString returns only providerName, so printing or listing one shows
 * just the name.
 */
package com.belravex.store.entity.order

data class CompanyEntity(
        val ordinary: String,
        val providerCode: String,
        val providerName: String
) {
    override fun toString(): String {
        return providerName
    }
}
