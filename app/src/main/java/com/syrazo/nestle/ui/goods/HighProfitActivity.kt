/*
 * Hosts a tab strip over a ViewPager with five pages: the first shows HighProfitRequestFragment
 * and the other four show HighProfitHistoryFragment, each given its own status string before it is
 * attached.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import kotlinx.android.synthetic.main.activity_profit_goods.*

class HighProfitActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profit_goods)
        initView()
    }

    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = mutableListOf("可申请", "审核中", "生效中", "已驳回", "已失效")

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]

            // Position 0 returns early; positions 1 to 4 map to status "2", "1", "0" and "-1", so
            // the third tab (position 2) gets "1". A fragment the system restores skips this
            // method and so gets no status here.
            override fun getItem(position: Int): Fragment {
                if (position == 0) {
                    return HighProfitRequestFragment()
                }
                val fragment = HighProfitHistoryFragment()
                when (position) {
                    1 -> fragment.status = "2"
                    2 -> fragment.status = "1"
                    3 -> fragment.status = "0"
                    4 -> fragment.status = "-1"
                }
                return fragment
            }
        }
        // Runs after the adapter is set so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }
}
