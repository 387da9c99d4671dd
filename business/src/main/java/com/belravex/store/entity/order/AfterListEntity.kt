/*
 * Models a paged list of after-sale requests, where each item carries a status code and name, bill
 * and order numbers, and a nested list of per-goods details.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class AfterListEntity: BasePageEntity<AfterListEntity.Item>() {

    data class Item(
        val afterSaleStatusCode: String,
        val afterSaleStatusName: String,
        val billNo: String,//售后单号
        val billStatus: String,//申请状态
        val orderSubNo: String,//商品单号
        val applyOrigin: String,//申请来源
        
        val retNextDetailVOList: List<RetNextDetailVO>
    )

    /**
     * One goods line within an after-sale request; every value here, the expiry date included, is
     * kept as a String.
     */
    data class RetNextDetailVO(
        val expiryDate: String,
        val goodsNameSale: String,
        val refundReason: String,
        val refundRemark: String,
        val spec: String,
        val specCode: String,
        val specName: String,
        val thumbImgUrl: String,
        val wrongNum: String
    )

}
