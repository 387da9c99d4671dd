/*
 * Displays the account and password of a newly created account, then decides how the screen is
 * left. The submit button, the back key and onReturn share one rule: a logged-in visitor is passed
 * to UserInfoManager.exit, and anyone else simply leaves this screen.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.CreateAccountEntity
import com.belravex.store.manager.UserInfoManager

class RegisterSuccessActivity : BaseActivity() {

    private lateinit var data: CreateAccountEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_success)
        // The caller must put a CreateAccountEntity under the "data" extra; if it is absent, the
        // cast throws and the screen cannot open.
        data = intent?.getSerializableExtra("data") as CreateAccountEntity
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_account).text = data.account
        findViewById<TextView>(R.id.tv_pwd).text = data.password
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_submit -> {
                // This is the same visitor check used in onBackPressed and onReturn; otherwise
                // RESULT_OK tells the caller the registration flow is finished.
                if (UserInfoManager.isLogin() && UserInfoManager.isVisitor()) {
                    UserInfoManager.exit(this)
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        if (UserInfoManager.isLogin() && UserInfoManager.isVisitor()) {
            UserInfoManager.exit(this)
        } else {
            // Unlike the submit and return paths, this leaves without setting RESULT_OK, so the
            // caller receives the default cancelled result.
            super.onBackPressed()
        }
    }

    override fun onReturn(v: View) {
        if (UserInfoManager.isLogin() && UserInfoManager.isVisitor()) {
            UserInfoManager.exit(this)
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
