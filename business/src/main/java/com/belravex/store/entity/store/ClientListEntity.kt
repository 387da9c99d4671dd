/*
 * A client list whose shared page wrapper, BasePageEntity, is typed by the nested Item record.
 */
package com.belravex.store.entity.store

import com.belravex.store.entity.other.BasePageEntity

class ClientListEntity : BasePageEntity<ClientListEntity.Item>() {

    /**
     * Every Item field is a String, including the isPassAuth flag.
     */
    data class Item(
            val id: String,
            val headUrl: String,
            val isPassAuth: String,
            val userName: String,
            val phone: String

    )
}
