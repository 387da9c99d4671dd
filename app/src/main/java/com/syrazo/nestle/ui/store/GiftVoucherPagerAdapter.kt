package com.syrazo.nestle.ui.store

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The gift vouchers by state: not yet received (GiftVoucherUnGetFragment), then unused, used and
 * expired (GiftVoucherStatusFragment with index 1 to 3).
 */
@Deprecated("未使用")
class GiftVoucherPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val titles = listOf("未领取", "未使用", "已使用", "已过期")

    override fun getItem(position: Int): Fragment =
        if (position == 0) GiftVoucherUnGetFragment() else GiftVoucherStatusFragment().also { it.index = position }

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getCount(): Int = titles.size
}
