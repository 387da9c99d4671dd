/*
 * Hosts a two-tab pager of CouponStoreFragment pages, labelling each tab from titles and passing
 * each page its tab position as type.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity

import kotlinx.android.synthetic.main.activity_coupon.*

/**
 * 我的优惠券界面
 */
class CouponActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)

        initView()
    }

    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return CouponStoreFragment().apply {
                    // type is set from the position, so tab 0 gets type 0 and tab 1 gets type 1;
                    // reordering titles changes which label sits over which type.
                    type = position
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getCount(): Int {
                return titles.size
            }

            val titles = listOf("门店券", "代客下单券")

        }

        // The tab labels come from getPageTitle, so titles drives both the tab count and the tab
        // text.
        tabLayout.setupWithViewPager(viewPager)

    }
}
