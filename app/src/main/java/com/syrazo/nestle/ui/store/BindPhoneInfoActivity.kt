/*
 * Shows the currently bound phone number and sends a modify tap to one of two binding steps,
 * depending on whether userName starts with "MM". Both steps are started for a result with request
 * code 11. When any started screen returns RESULT_OK, this screen passes RESULT_OK on and closes.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.zhusx.kotlin.Intents

/**
 * 绑定手机 信息
 */
class BindPhoneInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Either the intent extra or the stored user's userName, and it may stay null.
     */
    private var userName: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone_info)

        // The intent extra wins. The stored user's name is used only when the extra is absent.
        userName = intent?.getStringExtra("SFSAFAFS") ?: UserInfoManager.store?.userName

        initView()
    }

    private fun initView() {
        // A name starting with "MM" clears the label. Any other name, including null, is shown as
        // the bound phone number.
        if (userName?.startsWith("MM") == true) {
            findViewById<TextView>(R.id.tv_phone).text = ""
        } else {
            findViewById<TextView>(R.id.tv_phone).text = "当前己绑定手机号：$userName"
        }
        findViewById<TextView>(R.id.tv_modify).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_modify -> {
                // The same "MM" test as initView chooses the flow. Those names go straight to
                // BindPhoneStep2Activity with userName and an empty string as extras, and all
                // others go to BindPhoneStep1Activity with no extras.
                if (userName?.startsWith("MM") == true) {
                    Intents.internalStartActivityForResult(
                        this,
                        BindPhoneStep2Activity::class.java,
                        11,
                        "SFSAFAFS" to userName,
                        "JASJFSALFJSA" to ""
                    )
                } else {
                    Intents.internalStartActivityForResult(
                        this,
                        BindPhoneStep1Activity::class.java,
                        11
                    )
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so RESULT_OK from any activity started here closes this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
