/*
 * Models one page of withdraw order records: WithdrawOrderEntity passes Item to BasePageEntity as
 * its element type, and each Item carries an OrderGood list. Every field is a String or that list,
 * so money values such as amounts and commissions are stored as text. Item and OrderGood are
 * immutable data classes that read values only through their constructors.
 */
package com.syrazo.nestle.entity

class WithdrawOrderEntity : BasePageEntity<WithdrawOrderEntity.Item>() {

    /**
     * Properties stay private so the explicit getX() methods don't clash with the JVM getters
     * Kotlin would generate for public vals; those read by name are public with a renamed JVM
     * getter instead. The generated equals, hashCode, toString and copy still cover every property.
     */
    data class Item(
        private val chainCommission: String,
        private val employeeCommission: String,
        private val finalTotal: String,
        private val incomeStatus: String,
        @get:JvmName("incomeStatusName") val incomeStatusName: String,
        @get:JvmName("createTime") val createTime: String,
        @get:JvmName("orderCode") val orderCode: String,
        private val category: String,
        @get:JvmName("categoryDesc") val categoryDesc: String,
        @get:JvmName("amount") val amount: String,
        private val orderGoods: List<OrderGood>,
        private val paymentMoney: String,
        @get:JvmName("biz") val biz: String,
        private val bizDesc: String,
        @get:JvmName("source") val source: String,
        private val type: String,
        private val shopCommission: String,
        private val incomeType: String
    ) {
        /**
         * The commission, total and payment values are kept as text, so callers must parse them
         * before doing arithmetic.
         */
        fun getChainCommission(): String {
            return chainCommission
        }

        fun getEmployeeCommission(): String {
            return employeeCommission
        }

        fun getFinalTotal(): String {
            return finalTotal
        }

        fun getIncomeStatus(): String {
            return incomeStatus
        }

        /**
         * Java sees two accessors returning the same value: incomeStatusName(), which comes from
         * the JvmName, and this method. If the JvmName annotation were removed, the generated
         * getIncomeStatusName() would clash with this method's JVM signature.
         */
        fun getIncomeStatusName(): String {
            return incomeStatusName
        }

        fun getCreateTime(): String {
            return createTime
        }

        fun getOrderCode(): String {
            return orderCode
        }

        fun getCategory(): String {
            return category
        }

        fun getCategoryDesc(): String {
            return categoryDesc
        }

        fun getAmount(): String {
            return amount
        }

        /**
         * Returns the stored list itself without copying it. Its read-only List type does not stop
         * mutation if the object passed to the constructor was mutable.
         */
        fun getOrderGoods(): List<OrderGood> {
            return orderGoods
        }

        fun getPaymentMoney(): String {
            return paymentMoney
        }

        fun getBiz(): String {
            return biz
        }

        fun getBizDesc(): String {
            return bizDesc
        }

        fun getSource(): String {
            return source
        }

        fun getType(): String {
            return type
        }

        fun getShopCommission(): String {
            return shopCommission
        }

        fun getIncomeType(): String {
            return incomeType
        }
    }

    /**
     * Holds one goods line of an Item. No property is public, so reads go only through these
     * getters, and the generated equals compares all ten fields.
     */
    data class OrderGood(
        private val buyCount: String,
        private val goodsImages: String,
        private val goodsType: String,
        private val priceOriginal: String,
        private val goodsName: String,
        private val priceRetail: String,
        private val quantity: String,
        private val termOfValidity: String,
        private val attrNames: String,
        private val unit: String
    ) {
        /**
         * buyCount and quantity are separate text fields. Nothing in this class relates them to
         * each other.
         */
        fun getBuyCount(): String {
            return buyCount
        }

        fun getGoodsImages(): String {
            return goodsImages
        }

        fun getGoodsType(): String {
            return goodsType
        }

        fun getPriceOriginal(): String {
            return priceOriginal
        }

        fun getGoodsName(): String {
            return goodsName
        }

        fun getPriceRetail(): String {
            return priceRetail
        }

        fun getQuantity(): String {
            return quantity
        }

        fun getTermOfValidity(): String {
            return termOfValidity
        }

        fun getAttrNames(): String {
            return attrNames
        }

        fun getUnit(): String {
            return unit
        }
    }
}
