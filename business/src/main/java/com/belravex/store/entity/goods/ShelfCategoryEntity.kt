/*
 * Three nested data classes form a three-level category tree; each level repeats the id, name,
 * picture, pid and rank strings.
 */
package com.belravex.store.entity.goods

data class ShelfCategoryEntity(
    val children: List<Children>,
    val id: String,
    val name: String,
    val picture: String,
    val pid: String,
    val rank: String
) {
    data class Children(
        val children: List<ChildrenX>,
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )

    /**
     * Leaf level: no children list, so nesting ends here.
     */
    data class ChildrenX(
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )
}
