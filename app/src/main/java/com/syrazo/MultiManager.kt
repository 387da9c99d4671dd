package com.syrazo

import android.app.Activity
import android.app.Application
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.syrazo.nestle.db.DBManager

/**
 * The build's own hooks into the app's start, login screen and main screens' options menu.
 * This build adds no menu items; on the login screen, typing a saved account fills its saved
 * password.
 */
object MultiManager {

    lateinit var app: Application
        private set

    fun init(app: Application) {
        this.app = app
    }

    fun initLoginAccountAndPwd(activity: Activity, editAccount: EditText, editPwd: EditText) {
        editAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val account = s?.toString() ?: return
                DBManager.getAccounts { list ->
                    val saved = list.firstOrNull { it.account == account }
                    if (saved != null && !activity.isFinishing && editAccount.text.toString() == account) {
                        editPwd.setText(saved.pwd)
                    }
                }
            }
        })
    }

    fun onCreateOptionsMenu(menu: Menu): Boolean = false

    fun onOptionsItemSelected(item: MenuItem): Boolean = false
}
