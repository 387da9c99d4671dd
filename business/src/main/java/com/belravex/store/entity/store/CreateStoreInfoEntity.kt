/*
 * Holds three image lists plus an id and a status, all read-only after construction.
 */
package com.belravex.store.entity.store

data class CreateStoreInfoEntity(
        val authImageList: List<String>,
        val chestImageList: List<String>,
        val chestSiteImageList: List<String>,
        val id: String,
        val status: String
)
