package com.belravex.store.entity.other

// 省市区数据
data class AreaBean(
    val areaCode: String,
    val areaName: String,
    val level: String,
    val parentCode: String
)
