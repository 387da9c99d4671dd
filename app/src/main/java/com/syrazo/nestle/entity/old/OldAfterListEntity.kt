/*
 * Models a paged list of after-sale records by extending BasePageEntity with Item. Each Item
 * carries its status, bill and order numbers, and nests its goods lines as RetNextDetailVO
 * objects. Every field is a non-null String or List.
 */
package com.syrazo.nestle.entity.old

import com.syrazo.nestle.entity.BasePageEntity

class OldAfterListEntity : BasePageEntity<OldAfterListEntity.Item>() {
    data class Item(
        val afterSaleStatusCode: String,
        val afterSaleStatusName: String,
        val billNo: String,
        val billStatus: String,
        val orderSubNo: String,
        val applyOrigin: String,//申请入口
        val retNextDetailVOList: List<RetNextDetailVO>
    )

    /**
     * One goods line inside an Item's retNextDetailVOList, with product, spec and refund details
     * kept as text.
     */
    data class RetNextDetailVO(
        val expiryDate: String,
        val goodsNameSale: String,
        val refundReason: String,
        val refundRemark: String,
        val spec: String,
        val specCode: String,
        val specName: String,//规格
        val thumbImgUrl: String,
        val wrongNum: String
    )

}
