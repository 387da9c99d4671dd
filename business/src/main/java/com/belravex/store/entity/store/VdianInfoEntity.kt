/*
 * A profile record whose name, headUrl, phone and briefIntroduction are var and can be edited in
 * place, while the other fields stay fixed once it is built.
 */
package com.belravex.store.entity.store

data class VdianInfoEntity(
        var briefIntroduction: String,
        val code: String,
        var headUrl: String,
        val id: String,
        var name: String,
        val officialAccounts: String,
        var phone: String,
        val type: String,
        val shopMemberId: String,
        val wxQrCode: String
)
