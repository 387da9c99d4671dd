/*
 * Models a three-level category tree: top entries hold Child nodes, which may hold ChildX leaves.
 */
package com.syrazo.nestle.entity

data class GoodsCategoryEntity(
    val appletShowName: String,
    val categoryId: String,
    val child: List<Child>,
    val level: String,
    val pid: String
) {
    data class Child(
        val appletShowName: String,
        val categoryId: String?,
        val child: List<ChildX>?,
        val level: String,
        val pid: String
    )

    /**
     * Only leaves carry an icon; being no data class, they compare by reference.
     */
    class ChildX(
        val appletShowName: String,
        val categoryId: String,
        val icon: String,
        val level: String,
        val pid: String
    )
}
