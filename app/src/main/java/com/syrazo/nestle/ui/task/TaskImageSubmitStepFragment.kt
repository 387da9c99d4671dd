/*
 * Shows a task's requirements as a horizontal tab strip above a ViewPager that has one child page
 * per requirement. setData must be called before the view is created, because initView reads data
 * only once to build both adapters. The tab strip and the pager are kept in step through
 * currentIndex: a tab click moves the pager, and a page change scrolls and redraws the tabs. The
 * first page shown is the first requirement that has no submit time.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class TaskImageSubmitStepFragment : BaseFragment() {

    private lateinit var tabAdapter: _BaseRecyclerAdapter<TaskInfoEntity.Requirement>
    /**
     * Read only in initView, so replacing it after the view exists does not rebuild the tabs or
     * pages.
     */
    internal var data: TaskInfoEntity? = null
    /**
     * Index of the selected tab and page, shared by the tab binder, the click handler and the page
     * listener.
     */
    var currentIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task_submit_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    fun setData(data: TaskInfoEntity) {
        this.data = data
    }

    private fun initView() {
        tabAdapter = object :
            _BaseRecyclerAdapter<TaskInfoEntity.Requirement>(R.layout.item_list_tab_select_white, data?.requirements) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskInfoEntity.Requirement) {
                (holder.getView(R.id.tv_name) as TextView).text = s.stageName
                // The selected state lets the row layout highlight the current tab.
                holder.rootView.isSelected = position == currentIndex

                // A null status is treated as an empty string, so it reaches the else branch and
                // the status icon is hidden.
                when (s.applicationAuditStatus ?: "") {
                    // 审核通过
                    "AUDIT_PASS", "UPLOAD_IMG_AUDIT_PASS" -> {
                        (holder.getView(R.id.iv_status) as ImageView).visibility = View.VISIBLE

                        // Only the current tab gets the coloured icon, and every other tab with
                        // the same status shows the gray version.
                        if (position == currentIndex) {
                            (holder.getView(R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_sign_3_green)
                        } else {
                            (holder.getView(R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_sign_3_gray)
                        }
                    }

                    // 待审核
                    "AUDIT_WAIT", "UPLOAD_IMG_AUDIT_WAIT" -> {
                        (holder.getView(R.id.iv_status) as ImageView).visibility = View.VISIBLE

                        if (position == currentIndex) {
                            (holder.getView(R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_sign_2_yellow)
                        } else {
                            (holder.getView(R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_sign_2_gray)
                        }
                    }

                    // 审核驳回
                    "UPLOAD_IMG_AUDIT_REJECT", "AUDIT_REJECT" -> {
                        (holder.getView(R.id.iv_status) as ImageView).visibility = View.VISIBLE

                        if (position == currentIndex) {
                            (holder.getView(R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_sign_1_red)
                        } else {
                            (holder.getView(R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_sign_1_gray)
                        }
                    }

                    // 默认
                    else -> {
                        (holder.getView(R.id.iv_status) as ImageView).visibility = View.GONE
                    }
                }

                // 分隔线：当前标签及其前一个、最后一个不显示
                if (currentIndex != position && currentIndex - 1 != position && position != itemCount - 1) {
                    // For example, with currentIndex 2 and 5 tabs, dividers show only at positions
                    // 0 and 3, while positions 1, 2 and 4 hide theirs.
                    holder.getView<View>(R.id.iv_driver).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.iv_driver).visibility = View.GONE
                }

                // Setting the pager item also fires onPageSelected when the page actually changes,
                // which repeats the index update and redraw.
                holder.rootView.setOnClickListener {
                    currentIndex = position
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
                    this.notifyDataSetChanged()
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = object :
            FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                // A null data or null requirements list gives an empty pager.
                return this@TaskImageSubmitStepFragment.data?.requirements?.size ?: 0
            }

            override fun getItem(position: Int): Fragment {
                // Each child page receives its own index together with the whole task data and
                // picks its requirement by that index.
                val fragment = TaskImageSubmitStepChildFragment()
                fragment.setData(position, this@TaskImageSubmitStepFragment.data)
                return fragment
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .setOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    currentIndex = position
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).scrollToPosition(position)
                    tabAdapter.notifyDataSetChanged()
                }

            })

        // Keeps every page alive so switching tabs does not recreate the children; ViewPager
        // raises a value below 1 to its default of 1.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =
            data?.requirements?.size ?: 0

        // 定位到第一个尚未提交的步骤
        var index = 0
        // The labelled run lets return@breaking stop at the first match. For example, submit times
        // of "a", null and "" give index 1, and if every step is submitted, index stays 0.
        run breaking@{
            data?.requirements?.forEachIndexed { i, data ->
                if (data.whenSubmit.isNullOrEmpty()) {
                    index = i
                    return@breaking
                }
            }
        }
        // The page listener is already attached, so a nonzero index updates currentIndex and the
        // tabs through onPageSelected. For 0 no change fires, and currentIndex already holds 0.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    private fun initRequest() {}
}
