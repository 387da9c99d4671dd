/*
 * Holds display data for one brand; only brandId is nullable, so a brand may lack an id.
 */
package com.syrazo.nestle.entity

data class BrandEntity(
        val appletDetailImageUrl: String,
        val appletIndexImageUrl: String,
        val appletShowName: String,
        val brandId: String?,
        val brandName: String,
        val iconUrl: String,
        val descr: String
)
