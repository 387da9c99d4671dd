/*
 * Models a paged outbound history response: two outbound counts, plus a nested Page with totals
 * and the item list. Each item lists goods, and each good carries its traceability codes. Through
 * IPageData, a paging consumer reads the items via getListData and asks hasNextPage.
 */
package com.syrazo.nestle.entity

import com.zhusx.core.interfaces.IPageData

class OutboundHistoryEntity : IPageData<OutboundHistoryEntity.Item> {
    /**
     * 追溯码出库数量
     */
    var outboundCount: String? = null

    /**
     * 商品出库数量
     */
    var outboundGoodCount: String? = null
    var page: Page? = null
    class Page {
        var total = 0
        var pages = 0
        var pageList: List<Item>? = null
    }

    data class Item(
        val createTime: String,
        val goodsTraceabilityList: MutableList<GoodsTraceability>,
        val id: String,
        val memberId: String,
        val memberPhone: String,
        val operatorId: String,
        val operatorName: String,
        val operatorType: String,
        val materialName: String,
        val rewardName: String,
        val rewardRuleId: String,
        val shopId: String,
        val shopName: String
    )

    data class GoodsTraceability(
        val materialName: String,
        val materialNumber: String,
        val traceabilityCode: MutableList<String>
    )

    /**
     * Returns null when page was never set.
     */
    override fun getListData() = page?.pageList

    /**
     * Elvis binds tighter than <, so a missing page counts as 0 pages and yields false. With pages
     * = 3, currentPage 3 gives 2 < 3, which is true; currentPage 4 gives false.
     */
    override fun hasNextPage(currentPage: Int) = currentPage - 1 < this.page?.pages ?: 0
}
