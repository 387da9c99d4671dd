package com.syrazo.nestle.entity

/**
 * @param allIncome 累计收益提成
 * @param allSaleAmount 累计销售金额
 * @param canWithdrawAmount 可提现金额
 * @param dayMemberCount 今日新增会员
 * @param daySaleAmount 今日销售金额
 * @param saleAmount 销售额
 * @param stockGoodsAmount 年进货额
 * @param dayStockGoodsAmount 日进货额
 * @param incomingQuantity 进货数量
 * @param inventoryDays 库存天数
 * @param outboundVolume 出库数
 * @param theoreticalInventory 理论库存
 * @param verifyInventory 审核库存
 * @param monthStockGoodsAmount 月进货额
 * @param memberCount 会员总数
 * @param monthIncome 月收益提成
 * @param monthMemberCount 月会员新增
 * @param monthSaleAmount 月销售金额
 * @param unIncomeAmount 待入提成收益
 * @param countByOrderStatusVO 各状态订单数
 */
data class StoreSalesEntity(
    val allIncome: String,
    val allSaleAmount: String,
    val canWithdrawAmount: String,
    val dayMemberCount: String,
    val daySaleAmount: String,
    val saleAmount: String,
    val stockGoodsAmount: String,
    val dayStockGoodsAmount: String,
    val incomingQuantity: String,
    val inventoryDays: Int,
    val outboundVolume: String,
    val theoreticalInventory: String,
    val verifyInventory: String,
    val monthStockGoodsAmount: String,
    val memberCount: String,
    val monthIncome: String,
    val monthMemberCount: String,
    val monthSaleAmount: String,
    val unIncomeAmount: String,
    val countByOrderStatusVO: CountByOrder,
){
    /**
     * Per-status order counts are non-null Ints, so they can be summed or compared directly. The
     * outer sales and stock figures, except inventoryDays, are Strings and must be parsed before
     * any arithmetic. Every field here is non-nullable, so each count needs a value when the
     * entity is built.
     */
    data class CountByOrder(
        /**
         * 售后单数
         */
        val afterSale:Int,
        /**
         * 已完成
         */
        val completed: Int,
        /**
         * 未付款
         */
        val unPaid: Int,
        /**
         * 未收货
         */
        val unReceived: Int,
        /**
         * 未发货
         */
        val unShipped:Int
    )
}
