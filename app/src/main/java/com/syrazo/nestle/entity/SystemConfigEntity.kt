package com.syrazo.nestle.entity

/**
 * App settings from the server: the service phone and whether screens show in gray.
 */
data class SystemConfigEntity(
    val serviceTelShop: String?,
    val isShowGrayTheme: Boolean?
)
