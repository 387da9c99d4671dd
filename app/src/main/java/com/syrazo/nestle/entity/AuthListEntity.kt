/*
 * Describes a page of Item records by passing Item as BasePageEntity's type argument.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class AuthListEntity : BasePageEntity<AuthListEntity.Item>() {
    /**
     * Item is Serializable by itself.
     */
    data class Item(
            val idCardNumber: String,
            val isReal: String,
            val id: String,
            val realName: String
    ) : Serializable
}
