package com.syrazo.nestle.entity

// 省市区数据
data class AreaEntity(
    val areaCode: String,
    val areaName: String,
    val level: String,
    val parentCode: String
)
