/*
 * Holds one Room database for the whole process and runs each account operation in its own
 * GlobalScope coroutine on Dispatchers.IO. Writes are fire-and-forget and give no completion
 * signal. Only getAccounts reports back, by posting its list to the main thread.
 */
package com.syrazo.nestle.db

import androidx.room.Room
import com.syrazo.nestle._app
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DBManager {
    /**
     * Built when DBManager is first accessed. A version change with no migration wipes stored
     * data.
     */
    private val appDatabase = Room.databaseBuilder(_app, AppDatabase::class.java, "global.db")
        .allowMainThreadQueries()
        .fallbackToDestructiveMigration()
        .build()


    fun addAccount(accountTable: AccountTable) {
        GlobalScope.launch(Dispatchers.IO) {
            appDatabase.accountDao().replace(accountTable)
        }
    }

    /**
     * Operations run concurrently, so a read right after addAccount may miss the new row.
     */
    fun getAccounts(callback: (List<AccountTable>) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val list = appDatabase.accountDao().getAll()
            // Deliver the result on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                callback(list)
            }
        }

    }

    fun removeAccounts(list: List<AccountTable>) {
        GlobalScope.launch(Dispatchers.IO) {
            appDatabase.accountDao().deleteList(list)
        }
    }

    fun removeAccount(account: String) {
        GlobalScope.launch(Dispatchers.IO) {
            appDatabase.accountDao().delete(account)
        }
    }

    /**
     * Removes every saved account, as logging out does.
     */
    fun clearAccount() {
        GlobalScope.launch(Dispatchers.IO) {
            appDatabase.accountDao().deleteAll()
        }
    }
}
