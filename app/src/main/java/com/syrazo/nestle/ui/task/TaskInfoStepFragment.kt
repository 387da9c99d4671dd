/*
 * Shows a task's requirements as a tab strip kept in step with a ViewPager that has one
 * TaskInfoStepChildFragment page per requirement, plus a bottom confirm bar. currentIndex is the
 * shared selection: a tab click sets it and moves the pager, and a page change sets it, scrolls
 * the strip and rebinds the tabs. setData must run before the view is created, since initView
 * reads data only once. Confirm opens TaskImageSubmitActivity for a result, and an OK result
 * recreates the host activity.
 */
package com.syrazo.nestle.ui.task

import android.app.Activity
import android.content.Intent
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
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.kotlin.Intents

class TaskInfoStepFragment : BaseFragment() {

    private var data: TaskInfoEntity? = null
    /**
     * Selected requirement index; tab clicks and page changes both write it before the tabs are
     * rebound to redraw selection.
     */
    private var currentIndex = 0
    private lateinit var tabAdapter: _BaseRecyclerAdapter<TaskInfoEntity.Requirement>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task_submit_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun setData(data: TaskInfoEntity) {
        this.data = data
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        tabAdapter = object : _BaseRecyclerAdapter<TaskInfoEntity.Requirement>(R.layout.item_list_tab_select_white, data?.requirements) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskInfoEntity.Requirement) {
                holder.getView<TextView>(R.id.tv_name).text = s.stageName
                // A tab is drawn selected only when its position equals currentIndex.
                holder.rootView.isSelected = position == currentIndex
                // The status icon is in color on the selected tab and gray on the others; a null
                // or unknown status hides it.
                when (s.applicationAuditStatus ?: "") {
                    "AUDIT_PASS", "UPLOAD_IMG_AUDIT_PASS" -> {
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        if (position == currentIndex) {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_sign_3_green)
                        } else {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_sign_3_gray)
                        }
                    }
                    "AUDIT_WAIT", "UPLOAD_IMG_AUDIT_WAIT" -> {
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        if (position == currentIndex) {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_sign_2_yellow)
                        } else {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_sign_2_gray)
                        }
                    }
                    "AUDIT_REJECT", "UPLOAD_IMG_AUDIT_REJECT" -> {
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        if (position == currentIndex) {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_sign_1_red)
                        } else {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_sign_1_gray)
                        }
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.GONE
                    }
                }
                // Dividers are hidden on both sides of the selected tab and after the last tab;
                // with 4 tabs and currentIndex 2, positions 1, 2 and 3 hide theirs and only
                // position 0 shows one.
                if (currentIndex == position || currentIndex - 1 == position || position == itemCount - 1) {
                    holder.getView<View>(R.id.iv_driver).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.iv_driver).visibility = View.VISIBLE
                }
                // Sets currentIndex first, then moves the pager; if the page changes, ViewPager
                // also calls onPageSelected, which repeats the same updates.
                holder.rootView.setOnClickListener {
                    currentIndex = position
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
                    notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // Each page is a new child given its position as the requirement index, set
                    // before the child is attached so its initView can read it.
                    return TaskInfoStepChildFragment().apply {
                        setData(position, this@TaskInfoStepFragment.data)
                    }
                }

                override fun getCount(): Int {
                    return data?.requirements?.size ?: 0
                }
            }
            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Keeps the tab strip in step with swipes: it stores the index, scrolls that tab
                // into view, and rebinds every tab so selection, icons and dividers update.
                override fun onPageSelected(position: Int) {
                    currentIndex = position
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).scrollToPosition(position)
                    tabAdapter.notifyDataSetChanged()
                }
            })
            // Keeps every page alive so none is rebuilt on a swipe; with 5 requirements the limit
            // is 5, and ViewPager raises 0 to its minimum of 1.
            offscreenPageLimit = data?.requirements?.size ?: 0
        }
        // The confirm bar is hidden while the image upload is waiting or passed, or when the task
        // has expired; any other status, including null, shows it.
        when (data?.signUpStatus ?: "") {
            "UPLOAD_IMG_AUDIT_WAIT", "UPLOAD_IMG_AUDIT_PASS", "TASK_EXPIRED" -> {
                requireView().findViewById<_LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<_LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_confirm) {
            // Request code 11 must match the check in onActivityResult; the task id goes in the
            // EXTRA-ID extra.
            Intents.internalStartActivityForResult(
                this,
                TaskImageSubmitActivity::class.java,
                11,
                arrayOf<Pair<String, Any?>>("EXTRA-ID" to data?.id)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // Recreating the host activity rebuilds this fragment and its pages; any other result
            // code or request code leaves the screen unchanged.
            requireActivity().recreate()
        }
    }
}
