package com.syrazo.nestle.entity

import com.zhusx.core.interfaces.IPageData

/**
 * Local test data for Api.Test: a fixed list that reports more pages below page 5.
 */
class TestEntity(val list: List<String>) : IPageData<String> {
    override fun getListData(): List<String> {
        return list
    }

    override fun hasNextPage(nextPage: Int): Boolean {
        return nextPage < 5
    }
}
