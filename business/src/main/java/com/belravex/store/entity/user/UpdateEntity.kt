/*
 * Immutable record of an available app version: its download URL, release notes and whether the
 * update is mandatory.
 */
package com.belravex.store.entity.user

data class UpdateEntity(
    val description: String,//升级内容
    val id: String,
    val isForceUpdate: Boolean,//是否强制更新
    val name: String,
    val os: String,
    val rank: String,
    val saleChannelCode: String,
    val url: String,
    val version: String,
)
