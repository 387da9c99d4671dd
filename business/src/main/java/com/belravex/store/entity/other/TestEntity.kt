/*
 * Serves a fixed string list as paged data, and paging stops once nextPage reaches 5.
 */
package com.belravex.store.entity.other

import com.zhusx.core.interfaces.IPageData

class TestEntity(val list: List<String>) : IPageData<String> {
    override fun getListData(): List<String> {
        return list
    }

    override fun hasNextPage(nextPage: Int): Boolean {
        return nextPage < 5
    }
}
