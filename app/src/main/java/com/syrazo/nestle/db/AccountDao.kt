/*
 * Room queries for the accounts table. They read all rows sorted by name, upsert one row, and
 * delete rows by entity list, by Account value, or all at once.
 */
package com.syrazo.nestle.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AccountDao {
    @Query("SELECT * FROM accounts Order By name")
    fun getAll(): List<AccountTable>

    /**
     * REPLACE removes any row whose key clashes before inserting, so saving an existing _id
     * overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replace(item: AccountTable)

    @Delete
    fun deleteList(list: List<AccountTable>)

    /**
     * Matches on the Account column, not Name.
     */
    @Query("DELETE FROM accounts WHERE Account=:name")
    fun delete(name: String)

    @Query("DELETE FROM accounts")
    fun deleteAll()
}
