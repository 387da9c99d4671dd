/*
 * Holds a goods item's customs clearance details, including its declaration images as a list of
 * strings.
 */
package com.syrazo.nestle.entity.old

class OldGoodsSourceEntity (
    val clearanceNo: String,
    val customsCode: String,
    val declarationImages: List<String>,
    val goodsName: String
)
