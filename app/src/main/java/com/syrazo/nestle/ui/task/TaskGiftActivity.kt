/*
 * Hosts a two-page ViewPager with the rebate fragment on page 0 and the coupon fragment on page 1.
 * Two header tabs mirror the current page through their selected state. Tab clicks set the
 * selection and move the pager, and page swipes update the tabs through onPageSelected. The
 * activity itself is the click listener, and a third view opens the coupon list screen.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.user.CouponActivity
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_task_gift.*

class TaskGiftActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_gift)
        initView()
    }

    private fun initView() {
        tv_coupon.setOnClickListener(this)
        tv_rebase.setOnClickListener(this)
        layout_more.setOnClickListener(this)
        // Keeps the tab highlight in sync when the user swipes between pages.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Page 1 is the coupon page. Every other index, which here can only be 0,
                // highlights the rebate tab.
                if (position == 1) {
                    tv_coupon.isSelected = true
                    tv_rebase.isSelected = false
                } else {
                    tv_coupon.isSelected = false
                    tv_rebase.isSelected = true
                }
            }

        })

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Only its size is used, and it fixes the page count at two.
            val titles = mutableListOf("权益金", "优惠券")
            override fun getCount() = titles.size

            // Index mapping must match the tabs: 1 gives the coupon fragment and anything else
            // gives the rebate fragment.
            override fun getItem(position: Int): Fragment {
                if (position == 1) {
                    return TaskGiftCouponFragment()
                }
                return TaskGiftRebaseFragment()
            }

        }



        // Sets the highlight for the pager's starting page 0, since this listener is not relied on
        // to report that first page.
        tv_rebase.isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_coupon -> {
                // Tapping the tab that is already active does nothing.
                if (tv_coupon.isSelected) {
                    return
                }
                tv_coupon.isSelected = true
                tv_rebase.isSelected = false
                // Changing currentItem also fires onPageSelected, which sets the same tab states
                // again.
                viewPager.currentItem = 1
            }
            com.melvozo.business.R.id.tv_rebase -> {
                if (tv_rebase.isSelected) {
                    return
                }
                tv_coupon.isSelected = false
                tv_rebase.isSelected = true
                viewPager.currentItem = 0
            }
            com.melvozo.business.R.id.layout_more -> {
                // Opens the coupon list with no extras.
                Intents.internalStartActivity(this, CouponActivity::class.java, arrayOf())
            }
        }
    }
}
