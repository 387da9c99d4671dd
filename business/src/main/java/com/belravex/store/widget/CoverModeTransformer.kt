package com.belravex.store.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Banner cards: the page in the middle is shown at full size, its neighbours (visible through the
 * pager's padding) shrink the further they are from the middle.
 */
class CoverModeTransformer(private val viewPager: ViewPager) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // position counts pages from the pager's content start; move it to the visible middle
        val clientWidth = viewPager.measuredWidth - viewPager.paddingLeft - viewPager.paddingRight
        val offset = if (clientWidth > 0) position - viewPager.paddingLeft.toFloat() / clientWidth else position
        val scale = 1f - 0.15f * Math.min(1f, Math.abs(offset))
        page.scaleX = scale
        page.scaleY = scale
    }
}
