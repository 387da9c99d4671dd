/*
 * Room database at schema version 1 whose only table is accounts.
 */
package com.syrazo.nestle.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AccountTable::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao
}
