/*
 * Hosts two coupon tabs in a ViewPager linked to the app's TabLayout. Each page is a child
 * fragment whose type is its tab position.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.widget.TabLayout

/**
 * The coupons page of TaskGiftActivity: order-for-customer coupons (type 0) and store coupons
 * (type 1), one TaskGiftCouponChildFragment per tab.
 */
class TaskGiftCouponFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_gift_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        // Uses childFragmentManager because the pages are nested inside this fragment and must be
        // managed within its lifecycle.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            val titles = listOf("代客下单券", "门店券")

            // The position becomes the coupon type: the first tab gives 0 and the second gives 1.
            // Adding or reordering titles changes these values.
            override fun getItem(position: Int): Fragment = TaskGiftCouponChildFragment().apply { type = position }

            override fun getPageTitle(position: Int): CharSequence = titles[position]

            override fun getCount(): Int = titles.size
        }
        // Runs after the adapter is set, so the tabs take their labels from getPageTitle.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }
}
