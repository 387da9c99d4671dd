/*
 * Immutable customs record for a goods batch; all seven fields, the image fields included, are
 * non-null Strings.
 */
package com.syrazo.nestle.entity

data class GoodsSourceEntity(
    val batchSn: String,
    val customsCode: String,
    val customsName: String,
    val declareCustomsImg: String,
    val declareCustomsSn: String,
    val goodsName: String,
    val passCertImg: String
)
