/*
 * Hosts two tabs, tv_1 and tv_2, over a ViewPager whose two pages are LiveActiveFragment instances
 * with type 0 and type 1. Tab taps and page swipes both go to check, which highlights the active
 * tab, so the tab style follows the page either way.
 */
package com.belravex.store.ui.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.zhusx.core.widget.view._ViewPager
import org.jetbrains.anko.textColorResource

class LiveActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_2).setOnClickListener(this)
        findViewById<_ViewPager>(R.id.viewPager).let {
            // Each page is built with type set to its position, so page 0 shows the type-0 list
            // and page 1 shows the other list. getCount fixes the number of pages at two.
            class PageAdapter : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return LiveActiveFragment().apply {
                        type = position
                    }
                }

                override fun getCount(): Int {
                    return 2
                }
            }
            it.adapter = PageAdapter()
        }
        findViewById<_ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab highlight in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                check(position)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_1 -> {
                check(0)
                // Setting currentItem to a different page also fires onPageSelected, so check runs
                // a second time with the same index.
                findViewById<_ViewPager>(R.id.viewPager).currentItem = 0
            }
            R.id.tv_2 -> {
                check(1)
                findViewById<_ViewPager>(R.id.viewPager).currentItem = 1
            }
        }
    }

    /**
     * Index 0 styles tv_1 as selected and any other index styles tv_2 as selected. The chosen tab
     * gets black text and the underline drawable at the bottom, and the other gets gray text with
     * no drawable.
     */
    private fun check(index: Int) {
        if (index == 0) {
            findViewById<TextView>(R.id.tv_1).textColorResource = R.color.font_black
            findViewById<TextView>(R.id.tv_1).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
            findViewById<TextView>(R.id.tv_2).textColorResource = R.color.font_gray
            findViewById<TextView>(R.id.tv_2).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.tv_1).textColorResource = R.color.font_gray
            findViewById<TextView>(R.id.tv_1).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            findViewById<TextView>(R.id.tv_2).textColorResource = R.color.font_black
            findViewById<TextView>(R.id.tv_2).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
        }
    }
}
