package com.syrazo.nestle.entity

/**
 * A lighter page row than WithdrawOrderEntity.Item, with no goods list and no commission fields.
 */
class WithdrawOrderInfoEntity : BasePageEntity<WithdrawOrderInfoEntity.Item>() {

    /**
     * Private properties with explicit getters avoid JVM getter clashes, as in
     * WithdrawOrderEntity (those read by name are public there, with a renamed JVM getter). The
     * amount is a String.
     */
    data class Item(
        @get:JvmName("amount") val amount: String,
        @get:JvmName("biz") val biz: String,
        private val bizDesc: String,
        private val category: String,
        @get:JvmName("categoryDesc") val categoryDesc: String,
        @get:JvmName("source") val source: String,
        @get:JvmName("orderCode") val orderCode: String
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
