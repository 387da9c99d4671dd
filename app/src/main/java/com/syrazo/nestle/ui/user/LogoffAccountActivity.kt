/*
 * Shows the first account-cancellation screen. Cancel closes it, and confirm opens
 * LogoffAccount2Activity, where phone verification and the actual cancellation happen.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.kotlin.Intents

/**
 * 注销账号
 */
class LogoffAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {

        when (v.id) {
            // Nothing has been sent at this step, so cancelling only finishes the screen.
            com.melvozo.business.R.id.tv_cancel -> {
                finish()
            }
            com.melvozo.business.R.id.tv_confirm -> {
                Intents.internalStartActivity(this, LogoffAccount2Activity::class.java)
            }
        }
    }
}
