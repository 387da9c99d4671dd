/*
 * Shows GiftVoucherPagerAdapter's pages in a ViewPager with a tab bar attached; the class is
 * marked deprecated.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import kotlinx.android.synthetic.main.activity_gift_voucher.*

@Deprecated("未使用")
class GiftVoucherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_voucher)
        initView()
    }

    private fun initView() {
        // The adapter must be set before setupWithViewPager so the tabs can be built from its
        // pages.
        viewPager.adapter = GiftVoucherPagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
    }
}
