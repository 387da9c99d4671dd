/*
 * Plain holder of a filter label, its key, position and type code.
 */
package com.belravex.store.entity.other

class PinnedFilterItem(val showContent: String, val key: String, val index: Int, val type: Int) {
}
