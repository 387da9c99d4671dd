/*
 * Room entity for one accounts row holding a login, password, type and name, keyed by _id. Room
 * generates the _id when it is zero.
 */
package com.syrazo.nestle.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
class AccountTable(
    @PrimaryKey(autoGenerate = true) val _id: Int,
    @ColumnInfo(name = "Account")
    val account: String,
    @ColumnInfo(name = "password")
    val pwd: String,
    @ColumnInfo(name = "Type")
    val type: String,
    @ColumnInfo(name = "Name")
    val name: String,
) {
    @Transient
    var isSelect: Boolean = false
}
