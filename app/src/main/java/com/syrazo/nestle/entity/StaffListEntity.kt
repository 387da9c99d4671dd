/*
 * Models a page of staff rows by giving BasePageEntity the nested Item as its element type.
 */
package com.syrazo.nestle.entity

class StaffListEntity: BasePageEntity<StaffListEntity.Item>() {
    /**
     * Every field is a String, including royaltyRate and status.
     */
    data class Item(
        val id: String,
        val employeeType: String,
        val royaltyRate: String,
        val phone: String,
        val pwdPlain: String,
        val realName: String,
        val shopId: String,
        val status: String
    )
}
