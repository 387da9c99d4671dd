/*
 * Sets up a two-tab ViewPager: the adapter supplies each page's fragment and title, then the tab
 * layout is bound to the pager so its tabs take those titles.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

/**
 * 佣金收益: the store's commission earnings (MoneyMangerEarningsFragment) and its withdrawal
 * records (MoneyMangerHistoryFragment), one tab each.
 */
class MoneyManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_manager)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = mutableListOf("收益明细", "提现记录")

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]

            // Position 0 gives the earnings fragment and any other position, here only 1, gives
            // the history fragment, so the titles must keep this order.
            override fun getItem(position: Int): Fragment =
                if (position == 0) MoneyMangerEarningsFragment() else MoneyMangerHistoryFragment()
        }
        // This comes after the adapter is set because the tabs read their labels from
        // getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }
}
