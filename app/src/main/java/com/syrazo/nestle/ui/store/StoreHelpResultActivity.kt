/*
 * Shows a result entity passed in through the starting intent, with its code as the score and its
 * message as the result text, and closes with RESULT_OK when confirm is tapped.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.zhusx.core.utils._Activitys

@Deprecated("未使用")
class StoreHelpResultActivity : BaseActivity() {
    private lateinit var data: StoreHelpResultEntity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_store_help_result)
        // The cast throws if the extra is missing or of another type, because null cannot be cast
        // to the non-null type.
        data = intent?.getSerializableExtra("SFSAFAFS") as StoreHelpResultEntity
        initView()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<TextView>(R.id.tv_score).text = data.code
        findViewById<TextView>(R.id.tv_result).text = data.message
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                // The result is set before finish so that it is delivered to the activity that
                // started this one.
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
