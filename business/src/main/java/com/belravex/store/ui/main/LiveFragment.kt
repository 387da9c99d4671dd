/*
 * Shows two tab labels above a two-page pager whose pages are LiveActiveFragment instances.
 * Tapping a label and swiping the pager both call check to restyle the labels, so the highlight
 * follows the visible page. Every view lookup uses view!!, so these methods assume the fragment's
 * view exists.
 */
package com.belravex.store.ui.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.zhusx.core.widget.view._ViewPager
import org.jetbrains.anko.textColorResource

class LiveFragment : BaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Called from onViewCreated, after onCreateView has inflated the layout, so view is set by
     * this point.
     */
    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_1).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_2).setOnClickListener(this)

        view!!.findViewById<_ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                // Each page gets type equal to its position, so page 0 has type 0 and page 1 has
                // type 1.
                return LiveActiveFragment().apply {
                    type = position
                }
            }

            // Fixed at 2 to match the two labels tv_1 and tv_2.
            override fun getCount(): Int = 2
        }

        view!!.findViewById<_ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the labels in step with swipes; scroll callbacks are left empty because only
            // the final page matters.
            override fun onPageSelected(position: Int) {
                check(position)
            }

        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_1 -> {
                check(0)
                // If page 0 was not already showing, this change also fires onPageSelected, which
                // calls check(0) again with the same styling.
                view!!.findViewById<_ViewPager>(R.id.viewPager).currentItem = 0
            }
            R.id.tv_2 -> {
                check(1)
                view!!.findViewById<_ViewPager>(R.id.viewPager).currentItem = 1
            }
        }
    }

    /**
     * Index 0 highlights tv_1; any other value, such as 1, highlights tv_2. A drawable id of 0
     * removes the underline from the other label.
     */
    private fun check(index : Int){
        if (index == 0) {
            view!!.findViewById<TextView>(R.id.tv_1).textColorResource = R.color.font_black
            view!!.findViewById<TextView>(R.id.tv_1).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
            view!!.findViewById<TextView>(R.id.tv_2).textColorResource = R.color.font_gray
            view!!.findViewById<TextView>(R.id.tv_2).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            view!!.findViewById<TextView>(R.id.tv_1).textColorResource = R.color.font_gray
            view!!.findViewById<TextView>(R.id.tv_1).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            view!!.findViewById<TextView>(R.id.tv_2).textColorResource = R.color.font_black
            view!!.findViewById<TextView>(R.id.tv_2).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
        }

    }
}
