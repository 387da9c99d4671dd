package com.syrazo.nestle.entity

/**
 * A lighter page row than WithdrawOrderEntity.Item, with no goods list and no commission fields.
 */
class WithdrawOrderInfoEntity : BasePageEntity<WithdrawOrderInfoEntity.Item>() {

    /**
     * Private properties with explicit getters avoid JVM getter clashes, as in
     * WithdrawOrderEntity. The amount is a String.
     */
    data class Item(
        private val amount: String,
        private val biz: String,
        private val bizDesc: String,
        private val category: String,
        private val categoryDesc: String,
        private val source: String,
        private val orderCode: String
    ){
        fun getAmount(): String {
            return amount
        }

        fun getBiz(): String {
            return biz
        }

        fun getBizDesc(): String {
            return bizDesc
        }

        fun getCategory(): String {
            return category
        }

        fun getCategoryDesc(): String {
            return categoryDesc
        }

        fun getSource(): String {
            return source
        }

        fun getOrderCode(): String {
            return orderCode
        }
    }
}
