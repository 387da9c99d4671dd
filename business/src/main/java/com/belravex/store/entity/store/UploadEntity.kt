/*
 * Holds four String fields for one uploaded file, and data-class equality compares all four.
 */
package com.belravex.store.entity.store

data class UploadEntity(
        val etag: String,
        val fileName: String,
        val params: String,
        val url: String
)
