/*
 * Shows a help screen with two image buttons: the confirm image opens StoreHelpDetailActivity and
 * the baby image opens BabyCheckActivity.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.kotlin.startActivity
import kotlinx.android.synthetic.main.activity_store_help.*

@Deprecated("未使用")
class StoreHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_help)
        initView()
    }

    private fun initView() {
        // Both images send their clicks to this activity's onClick, which chooses the screen to
        // open by matching the view id.
        iv_confirm.setOnClickListener(this)
        iv_baby.setOnClickListener (this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.iv_confirm -> {
                startActivity<StoreHelpDetailActivity>()
            }
            com.melvozo.business.R.id.iv_baby -> {
                startActivity<BabyCheckActivity>()
            }
        }
    }
}
