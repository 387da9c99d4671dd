/*
 * Hosts two tabs that switch between a MaterialFragment and an AiDigitalMaterialFragment inside
 * one container. Both fragments are created with the activity and attached once in initView, with
 * the AI one hidden. Switching tabs then only hides one fragment and shows the other rather than
 * recreating them. The selected flag on the tab views records the active tab, and tapping the
 * active tab does nothing.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.ai.AiDigitalMaterialFragment
import com.zhusx.core.widget.view._TextView

class MaterialActivity : BaseActivity() {

    private var materialFragment: MaterialFragment = MaterialFragment()
    private var aiFragment: AiDigitalMaterialFragment = AiDigitalMaterialFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material)
        initView()
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_tab1).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_tab2).setOnClickListener(this)

        // replace clears any fragment already in the container before both are added, and
        // commitNow applies the change at once.
        supportFragmentManager.beginTransaction().replace(R.id.layout_fragment, materialFragment)
            .add(R.id.layout_fragment, aiFragment).hide(aiFragment).commitNow()

        findViewById<_TextView>(R.id.tv_tab1).isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_tab1 -> {
                if (findViewById<_TextView>(R.id.tv_tab1).isSelected) {
                    return
                }
                findViewById<_TextView>(R.id.tv_tab1).isSelected = true
                findViewById<_TextView>(R.id.tv_tab2).isSelected = false

                supportFragmentManager.beginTransaction().hide(aiFragment).show(materialFragment).commitNow()
            }
            R.id.tv_tab2 -> {
                if (findViewById<_TextView>(R.id.tv_tab2).isSelected) {
                    return
                }
                findViewById<_TextView>(R.id.tv_tab1).isSelected = false
                findViewById<_TextView>(R.id.tv_tab2).isSelected = true

                // commit, unlike commitNow in the other branch, schedules the switch to run later
                // instead of applying it immediately.
                supportFragmentManager.beginTransaction().hide(materialFragment).show(aiFragment).commit()
            }
        }
    }

}
