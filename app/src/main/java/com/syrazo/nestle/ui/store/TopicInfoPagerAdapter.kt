package com.syrazo.nestle.ui.store

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.nestle.entity.TopicInfoEntity

/**
 * The topic's two pages: its data (rank, likes) and its rule, both given the loaded topic.
 */
class TopicInfoPagerAdapter(private val data: TopicInfoEntity, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val titles = listOf("活动数据", "活动规则")

    override fun getItem(position: Int): Fragment =
        if (position == 0) TopicInfoDataFragment().also { it.data = data } else TopicInfoRuleFragment().also { it.data = data }

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getCount(): Int = titles.size
}
