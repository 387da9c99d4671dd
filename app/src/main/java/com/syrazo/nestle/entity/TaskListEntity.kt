/*
 * Models a paged list response whose page base type is parameterized with Item, so each page row
 * is an Item record. The top level also carries a total string and a separate list of Task
 * entries. Each Item nests its activity goods, requirements and shop orders, and each Task nests
 * an optional Config and a list of Options. Counts, prices, times and statuses are all held as
 * strings, so callers must parse them. The only behaviour is Option.printTaskExtra, which renders
 * one option as a text line.
 */
package com.syrazo.nestle.entity

/***
 ************************************** Class Annotation ***************************************
 * 任务列表实体类
 */
class TaskListEntity(
        val myApplicationTotal: String,
        val tasks: List<Task>
        ) : BasePageEntity<TaskListEntity.Item>() {
        /**
         * A submitted task under a rule; config is nullable, so callers must handle a task without
         * one before reading typeList.
         */
        data class Task(
                val displayActivityName: String,
                val id: String,
                val submitNo: String,
                val whenRewardsExec: String,
                val status: String,
                val rewardId: String,
                val ruleName: String,
                val ruleItemTypeList: List<String>,
                val config: Config?,
                val ruleItemOptionDtoList: List<Option>
        ) {
                /** typeList holds "All" when the rule covers all goods; its options are then listed. */
                data class Config(val typeList: List<String>)

                /** One option of the rule: a goods name and its count, printed as one line. */
                data class Option(val goodsName: String?, val num: String?) {
                        /**
                         * Drops whichever of goodsName and num is null before joining, so the
                         * separator appears only when both are present; e.g. "Milk", "2" and " x "
                         * give "Milk x 2\n", a null num gives "Milk\n", and both null give just
                         * "\n".
                         */
                        fun printTaskExtra(separator: String) = listOfNotNull(goodsName, num).joinToString(separator) + "\n"
                }
        }

        /**
         * One page row; hasBeenSign is the only var, so it can change on a held instance, and both
         * sign flags are nullable, so null must be handled apart from false.
         */
        data class Item(
                val agreementId: String,

                val agreementContent: String,

                val agreementTitle: String,

                val agreementSignTime: String,

                var hasBeenSign: Boolean?,

                val signOrNot: Boolean?,

                val count: String,

                val displayActivityApplicationAppAction: String,

                val displayActivityFor: String,

                val hasMaterial: String,

                val hasReward: String,

                val endTime: String,

                val expired: Boolean,

                val id: String,

                val imgCover: String,

                val logisticsNum: String,

                val name: String,

                val remarkForReward: String,

                val remarkForThreshold: String,

                val activityGoods: List<ActivityGood>,

                val requirements: List<Requirement>,

                val rewardsExecStatus: String,

                val rewardsExecTime: String,

                val shopOrderBuyCount: String,

                val shopOrders: List<ShopOrder>,

                val signUp: Boolean,

                val signUpStatus: String,

                val signUpStatusDesc: String,

                val auditRemark: String, //提交任务未通过原因

                val startTime: String,

                val status: String,

                val thresholdType: String,

                val statusDesc:String,

                val submitNo: String,

                val tskNo: String
                )

        /**
         * A goods entry of an Item; price, taxes and buy count are strings, so they need parsing
         * before any arithmetic.
         */
        data class ActivityGood(
                val displayActivityId: String,

                val goodsCode: String,

                val goodsId: String,

                val goodsBatchId: String,

                val frontCoverImage: String,

                val goodsName: String,

                val id: String,

                val price: String,

                val nonBatch: String,

                val taxes: String,

                val tradeModeName: String,

                val tradeType: String,

                val rewardsExecStatus: String,

                val rewardsExecTime: String,

                val shopOrderBuyCount: String
        )

        data class Requirement(
                val whenSubmit: String
        )
        /**
         * An order linked to an Item; buyCount and createTime are kept as strings.
         */
        data class ShopOrder(
                val buyCount: String,
                val createTime: String,
                val orderCode: String)

}
