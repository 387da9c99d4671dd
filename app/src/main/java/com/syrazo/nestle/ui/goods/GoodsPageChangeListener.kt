/*
 * Keeps tv_page in step with the image pager. On each page selection it shows the 1-based position
 * over the pager adapter's count, so index 2 of 5 reads "3/5"; scroll callbacks do nothing.
 */
package com.syrazo.nestle.ui.goods

import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.zhusx.core.widget.view._TextView
import com.zhusx.core.widget.view._ViewPager

class GoodsPageChangeListener(private val activity:GoodsDetailActivity) : ViewPager.OnPageChangeListener {
	override fun onPageScrollStateChanged(state: Int) {

	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

	}

	override fun onPageSelected(position: Int) {
		activity.findViewById<_TextView>(R.id.tv_page).text = "${position + 1}/${activity.findViewById<_ViewPager>(R.id.viewPager).adapter?.count}"
	}
}
