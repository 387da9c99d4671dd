/*
 * Hosts two fragments in one container and switches between them with a pair of tab views, using
 * each tab's selected state to record which fragment is visible. An int extra picks the starting
 * tab: 0 or absent opens the first tab, and any other value opens the second. A new intent applies
 * the same choice. A successful return from the history screen switches back to the first tab.
 */
package com.syrazo.nestle.ui.ai

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

class VoiceServiceActivity : BaseActivity(), OnClickListener {

    private val serviceFragment = VoiceServiceFragment()
    private val recordFragment = VoiceServiceRecordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech_recognition)
        initView(intent?.getIntExtra("ASDFASDFASF", 0) ?: 0)
    }

    private fun initView(goPage: Int) {
        findViewById<_TextView>(R.id.tv_tab1).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_tab2).setOnClickListener(this)
        findViewById<View>(R.id.tv_history).setOnClickListener(this)

        // Both fragments are attached and hidden before any tab is selected, so the performClick
        // below only has to show one of them. commitNow makes sure they are attached before that
        // click runs.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_fragment, serviceFragment)
            .add(R.id.layout_fragment, recordFragment)
            .hide(serviceFragment)
            .hide(recordFragment)
            .commitNow()

        // Neither tab is selected yet, so this click passes the early return in onClick and shows
        // its fragment.
        if (goPage == 0) {
            findViewById<_TextView>(R.id.tv_tab1).performClick()
        } else {
            findViewById<_TextView>(R.id.tv_tab2).performClick()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_tab1 -> {
                // Clicking a tab that is already selected does nothing, so no extra hide/show
                // transaction is run.
                if (findViewById<_TextView>(R.id.tv_tab1).isSelected) return
                findViewById<_TextView>(R.id.tv_tab1).isSelected = true
                findViewById<_TextView>(R.id.tv_tab2).isSelected = false
                supportFragmentManager.beginTransaction()
                    .hide(recordFragment)
                    .show(serviceFragment)
                    .commitNow()
            }

            R.id.tv_tab2 -> {
                if (findViewById<_TextView>(R.id.tv_tab2).isSelected) return
                findViewById<_TextView>(R.id.tv_tab1).isSelected = false
                findViewById<_TextView>(R.id.tv_tab2).isSelected = true
                supportFragmentManager.beginTransaction()
                    .hide(serviceFragment)
                    .show(recordFragment)
                    .commit()
            }

            R.id.tv_history -> {
                // Request code 99 is the one onActivityResult checks for.
                Intents.internalStartActivityForResult(this, AiHistoryActivity::class.java, 99, arrayOf())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both RESULT_OK and request code 99 are needed before the first tab is shown again.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                findViewById<_TextView>(R.id.tv_tab1).performClick()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing intent or extra gives 0 and opens the first tab. A value such as 2 opens the
        // second.
        if ((intent?.getIntExtra("ASDFASDFASF", 0) ?: 0) == 0) {
            findViewById<_TextView>(R.id.tv_tab1).performClick()
        } else {
            findViewById<_TextView>(R.id.tv_tab2).performClick()
        }
    }
}
