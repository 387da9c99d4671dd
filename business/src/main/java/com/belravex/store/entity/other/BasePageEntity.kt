/*
 * Holds one page of list items with page and item counts.
 */
package com.belravex.store.entity.other

import com.zhusx.core.interfaces.IPageData

open class BasePageEntity<T> : IPageData<T> {
    var pageList: List<T>? = null
    var pages: Int = 0
    var total: Int = 0
    override fun hasNextPage(nextPage: Int): Boolean {
        // With pages = 3, nextPage 2 gives true and 3 gives false.
        return nextPage < pages
    }

    override fun getListData(): List<T>? {
        return pageList
    }
}
