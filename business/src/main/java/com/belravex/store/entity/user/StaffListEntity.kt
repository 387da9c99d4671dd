package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

class StaffListEntity : BasePageEntity<StaffListEntity.Staff>() {
    /**
     * Rates and sums are kept as strings as received; status is the only var, so it can change
     * after parsing.
     */
    data class Staff(
        val account: String,//登录账号
        val id: String,//uid
        val name: String,//姓名
        val phone: String,//电话
        val raisePriceRate: String,//提成系数
        val royaltyRate: String,//提成比例
        val royaltySum: String,//已获得提成
        val royaltyType: String,//提成方式
        val royaltyTypeName: String,//提成方式名字
        var status: String,//状态
        val type: String,//类型
        val typeName: String//类型名字
    )
}
