package com.syrazo.nestle.entity

/**
 * 返利列表的实体类
 * @property rebateId 返利ID
 * @property rebateName 返利名称
 * @property ruleDesc 规则描述
 * @property startTime 活动开始时间
 * @property endTime 活动结束时间
 * @property rebateStatus 返利状态
 * @property rebateStatusDesc 返利状态描述
 * @property upperLimit 返利上限
 * @property id ID
 * @property rebateGoods 返利商品列表
 * @property leftRebateAmount 剩余返利金额
 */
data class RebaseListEntity(
    val endTime: String,
    val id: String,
    val leftRebateAmount: String,
    val rebateGoods: List<RebateGood>,
    val rebateId: String,
    val rebateName: String,
    val rebateStatus: String,
    val rebateStatusDesc: String,
    val ruleDesc: String,
    val startTime: String,
    val upperLimit: String
) {
    /**
     * 返利商品信息
     * @property frontCoverImage 商品图片
     * @property goodsId 商品ID
     * @property goodsName 商品名称
     * @property tradeModeName 贸易方式名称
     * @property tradeType 贸易方式
     * @property price 商品的价格
     * @property goodsCode 商品编码
     * @property tax 税费
     */
    data class RebateGood(
        val frontCoverImage: String,
        val goodsCode: String,
        val goodsId: String,
        val goodsName: String,
        val nonBatch: String,
        val price: String,
        val tax: String,
        val tradeModeName: String,
        val tradeType: String
    )
}
