/*
 * Pairs BasePageEntity with the nested Item type, so each page of this list is typed as rows of
 * Item records.
 */
package com.syrazo.nestle.entity

class EmployeeListEntity : BasePageEntity<EmployeeListEntity.Item>()  {
    /**
     * Every field is a String except buySkuCount, which is an Int.
     */
    data class Item(
        val buySkuCount: Int,
        val createTime: String,
        val endDate: String,
        val id: String,
        val key: String,
        val latelyOrderTime: String,
        val memberImage: String,
        val nickName: String,
        val pageCurrent: String,
        val pageSize: String,
        val phone: String,
        val startDate: String,
        val timeScope: String
    )
}
