/*
 * Holds two fragments in one container and switches between them with show and hide, and opens a
 * history screen. initView adds both fragments hidden, then simulates a tab click chosen by the
 * int extra "ASDFASDFASF": 0 picks tab1 and any other value picks tab2. onNewIntent applies the
 * same choice. A RESULT_OK return from the history screen with request code 99 switches back to
 * tab1.
 */
package com.syrazo.nestle.ui.ai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_ai_human.*

class AiDigitalHumanActivity : BaseActivity() {
    private val digitalFragment = AiDigitalHumanFragment()
    private val materialFragment = AiDigitalMaterialFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_human)
        initView(intent?.getIntExtra("ASDFASDFASF", 0) ?: 0)
    }

    private fun initView(goPage: Int) {
        tv_tab1.setOnClickListener(this)
        tv_tab2.setOnClickListener(this)
        tv_history.setOnClickListener(this)
        // Both fragments are attached and hidden, and commitNow applies this at once, so the
        // performClick below finds them in place and shows only the chosen one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_fragment, digitalFragment)
            .add(R.id.layout_fragment, materialFragment)
            .hide(digitalFragment).hide(materialFragment)
            .commitNow()
        when (goPage) {
            0 -> tv_tab1.performClick()
            else -> tv_tab2.performClick()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_tab1 -> {
                // The selected state guards against repeat clicks. Both tabs start unselected, so
                // the first click always goes through.
                if (tv_tab1.isSelected) return
                tv_tab1.isSelected = true
                tv_tab2.isSelected = false
                supportFragmentManager.beginTransaction()
                    .hide(materialFragment)
                    .show(digitalFragment)
                    .commitNow()
            }
            R.id.tv_tab2 -> {
                if (tv_tab2.isSelected) return
                tv_tab1.isSelected = false
                tv_tab2.isSelected = true
                // This switch is committed asynchronously, unlike tab1's commitNow, so it is
                // applied after onClick returns.
                supportFragmentManager.beginTransaction()
                    .hide(digitalFragment)
                    .show(materialFragment)
                    .commit()

            }
            R.id.tv_history -> {
                Intents.internalStartActivityForResult(this, AiHistoryActivity::class.java,99)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            tv_tab1.performClick()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent without the extra defaults to 0 and selects tab1.
        when (intent?.getIntExtra("ASDFASDFASF", 0) ?: 0) {
            0 -> tv_tab1.performClick()
            else -> tv_tab2.performClick()
        }
    }

}
