package com.syrazo.nestle.entity

import com.zhusx.core.interfaces.IPageData

/**
 * One page of a paged list: pageList holds this page's rows, pages the number of pages.
 */
open class BasePageEntity<T> : IPageData<T> {
    var pageList: List<T>? = null
    var pages: Int = 0
    var total: Int = 0

    /**
     * nextPage counts from 1: with pages = 3, nextPage 3 reports more and 4 does not.
     */
    override fun hasNextPage(nextPage: Int): Boolean {
        return nextPage <= pages
    }

    override fun getListData(): List<T>? {
        return pageList
    }
}
