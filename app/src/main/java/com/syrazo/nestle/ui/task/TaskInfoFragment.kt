/*
 * Shows one task's details as two pages, a task-metrics page and an order-detail page, held by
 * child fragments in a ViewPager linked to a tab bar. The host passes the entity in through
 * setData before the view exists. onViewCreated builds the pager, and only once data is set does
 * initData pass the entity to both child fragments. initData then picks the page, title, empty
 * layout and bottom action bar from signUpStatus and thresholdType. The bottom button opens a
 * sign-up or image-submit screen with request code 11, or, for shop tasks not yet signed up, hands
 * the entity to the address dialog.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.widget.dialog.TaskAddressDialog
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.startActivityForResult
import kotlinx.android.synthetic.main.fragment_task_info.*

class TaskInfoFragment : BaseFragment() {

    // Created once with this fragment and returned by the adapter for position 0, so the page the
    // pager shows is the same instance that initData feeds.
    private val taskFragment = TaskInfoTaskFragment()
    // Returned by the adapter for position 1 and fed the same entity as the metrics page.
    private val orderFragment = TaskInfoOrderFragment()
    // Built in initView, which runs before initData, so the shop-task button listener can use it.
    private lateinit var dialog: TaskAddressDialog

    // Must be set through setData before the view is created, because initData reads it in
    // onViewCreated and is skipped while it is unset.
    private lateinit var data: TaskInfoEntity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_task_info, container,false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Reading an unset lateinit property would throw, hence the check. If setData comes after
        // this point, the pages stay without data, because nothing else calls initData.
        if (::data.isInitialized) initData()
    }

    // Only stores the entity; it does not refresh a view that already exists.
    fun setData(data: TaskInfoEntity) {
        this.data = data
    }

    private fun initView() {
        // Default listener; initData replaces it with a lambda in each state that shows the bottom
        // bar.
        tv_confirm.setOnClickListener(this)

        dialog = TaskAddressDialog(requireActivity() as BaseActivity)
        // Uses childFragmentManager because the pages are nested inside this fragment.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {

            private val titles = mutableListOf("任务指标", "订单明细")
            fun getTitles() = titles

            override fun getCount(): Int = titles.size

            // setupWithViewPager below reads these titles to label the tabs.
            override fun getPageTitle(position: Int): CharSequence? = titles[position]

            // Any position other than 0 returns the order page; count is 2, so that is only
            // position 1.
            override fun getItem(position: Int): Fragment {
                return if (position == 0) taskFragment
                else orderFragment
            }
        }
        tabLayout.setupWithViewPager(viewPager)
    }

    // Both children get the same entity before any visibility is decided. The sign-up, expired and
    // no-status branches below point the pager at the order page (index 1), or, when thresholdType
    // is NONE, hide the pager and show the empty layout. The image-review branches point at the
    // metrics page (index 0), with tabs shown unless thresholdType is NONE.
    private fun initData() {
        orderFragment.setData(data)
        taskFragment.setData(data)

        // Reset first, since only the NONE cases of the order-page branches turn it back on.
        layout_empty2.visibility = View.GONE
        // A null status maps to the empty string, so it reaches the branch for tasks without a
        // sign-up status; any other unknown status leaves the layout as inflated.
        when (data.signUpStatus ?: "") {
            "AUDIT_WAIT" -> {
                // With thresholdType NONE the pager is hidden and the empty layout shown;
                // otherwise a single title replaces the tabs and the pager jumps to the order
                // page.
                if (data.thresholdType == "NONE") {
                    tv_title.visibility = View.GONE
                    layout_empty2.visibility = View.VISIBLE
                    viewPager.visibility = View.GONE
                } else {
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "订单明细"
                    viewPager.currentItem = 1
                }
                // A pending sign-up review gets no action button, so the bottom bar and tabs are
                // both hidden.
                layout_bottom.visibility = View.GONE
                tabLayout.visibility = View.GONE
            }
            "AUDIT_REJECT" -> {
                if (data.thresholdType == "NONE") {
                    tv_title.visibility = View.GONE
                    layout_empty2.visibility = View.VISIBLE
                    viewPager.visibility = View.GONE
                } else {
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "订单明细"
                    viewPager.currentItem = 1
                }
                layout_bottom.visibility = View.VISIBLE
                tv_hint.text = "快去获取报名资格吧~"
                tv_confirm.text = "去报名"
                // Launched from the host activity rather than this fragment, with request code 11
                // and the task id under EXTRA-ID.
                tv_confirm.setOnClickListener {
                    requireActivity().startActivityForResult<TaskSignUpActivity>(11,
                        "EXTRA-ID" to data.id
                    )
                }
                tabLayout.visibility = View.GONE
            }
            "AUDIT_PASS" -> {
                if (data.thresholdType == "NONE") {
                    tv_title.visibility = View.GONE
                    layout_empty2.visibility = View.VISIBLE
                    viewPager.visibility = View.GONE
                } else {
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "订单明细"
                    viewPager.currentItem = 1
                }
                layout_bottom.visibility = View.VISIBLE
                tv_hint.text = "快去打卡获取惊喜好礼吧~"
                tv_confirm.text = "去打卡"
                // Same request code and extra as the sign-up launch, but it opens the image submit
                // screen.
                tv_confirm.setOnClickListener {
                    requireActivity().startActivityForResult<TaskImageSubmitActivity>(11,
                        "EXTRA-ID" to data.id
                    )
                }
                tabLayout.visibility = View.GONE
            }
            "UPLOAD_IMG_WAIT" -> {
                if (data.thresholdType == "NONE") {
                    tv_title.visibility = View.GONE
                    layout_empty2.visibility = View.VISIBLE
                    viewPager.visibility = View.GONE
                } else {
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "订单明细"
                    viewPager.currentItem = 1
                }
                layout_bottom.visibility = View.VISIBLE
                tv_hint.text = "快去打卡获取惊喜好礼吧~"
                tv_confirm.text = "去打卡"
                tv_confirm.setOnClickListener {
                    requireActivity().startActivityForResult<TaskImageSubmitActivity>(11,
                        "EXTRA-ID" to data.id
                    )
                }
                tabLayout.visibility = View.GONE
            }
            "UPLOAD_IMG_AUDIT_WAIT" -> {
                // Here the metrics page is the focus: with NONE a single title replaces the tabs,
                // otherwise both tabs stay available.
                if (data.thresholdType == "NONE") {
                    tabLayout.visibility = View.GONE
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "任务指标"
                    viewPager.currentItem = 0
                } else {
                    tabLayout.visibility = View.VISIBLE
                    tv_title.visibility = View.GONE
                    viewPager.currentItem = 0
                }
                layout_bottom.visibility = View.GONE
            }
            "UPLOAD_IMG_AUDIT_PASS" -> {
                if (data.thresholdType == "NONE") {
                    tabLayout.visibility = View.GONE
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "任务指标"
                    viewPager.currentItem = 0
                } else {
                    tabLayout.visibility = View.VISIBLE
                    tv_title.visibility = View.GONE
                    viewPager.currentItem = 0
                }
                layout_bottom.visibility = View.GONE
            }
            "UPLOAD_IMG_AUDIT_REJECT" -> {
                if (data.thresholdType == "NONE") {
                    tabLayout.visibility = View.GONE
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "任务指标"
                    viewPager.currentItem = 0
                } else {
                    tabLayout.visibility = View.VISIBLE
                    tv_title.visibility = View.GONE
                    viewPager.currentItem = 0
                }
                // Of the three image-review states, only a rejection keeps the bottom bar, sending
                // the user back to the image submit screen.
                layout_bottom.visibility = View.VISIBLE
                tv_hint.text = "快去完善打卡信息获取惊喜好礼吧~"
                tv_confirm.text = "完善打卡"
                tv_confirm.setOnClickListener {
                    requireActivity().startActivityForResult<TaskImageSubmitActivity>(11,
                        "EXTRA-ID" to data.id
                    )
                }
            }
            "TASK_EXPIRED" -> {
                if (data.thresholdType == "NONE") {
                    tv_title.visibility = View.GONE
                    layout_empty2.visibility = View.VISIBLE
                    viewPager.visibility = View.GONE
                } else {
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "订单明细"
                    viewPager.currentItem = 1
                }
                // An expired task shows the same pages as a pending sign-up review, with no bottom
                // bar.
                layout_bottom.visibility = View.GONE
                tabLayout.visibility = View.GONE
            }
            "" -> {
                if (data.thresholdType == "NONE") {
                    tv_title.visibility = View.GONE
                    layout_empty2.visibility = View.VISIBLE
                    viewPager.visibility = View.GONE
                } else {
                    tv_title.visibility = View.VISIBLE
                    tv_title.text = "订单明细"
                    viewPager.currentItem = 1
                }
                tabLayout.visibility = View.GONE
                // Elvis binds tighter than ==, so each test compares the status with null read as
                // empty. An abandoned or ended task hides the bar and returns before any button is
                // set up.
                if (data.status ?: "" == "ABANDON" || data.status ?: "" == "ENDED") {
                    layout_bottom.visibility = View.GONE
                    return
                }
                layout_bottom.visibility = View.VISIBLE
                // A null or unknown display type leaves the bar visible, with the layout's own
                // hint and button text and the listener set in initView.
                when (data.displayActivityFor ?: "") {
                    "BRAND_ADVERTISING" -> {
                        tv_hint.text = "快去打卡获取惊喜好礼吧~"
                        tv_confirm.text = "去打卡"
                        tv_confirm.setOnClickListener {
                            requireActivity().startActivityForResult<TaskImageSubmitActivity>(11,
                                "EXTRA-ID" to data.id
                            )
                        }
                    }
                    "SHOP_EXHIBIT",
                    "SHOP_PAYMENT" -> {
                        if (data.thresholdType == "NONE") {
                            tv_hint.text = "去报名赢好礼~"
                            tv_confirm.text = "去报名"
                        } else {
                            // Example: shopOrderBuyCount 3 and count 5 give 3.0 < 5.0, so the
                            // button invites placing an order; at 5 or more it invites signing up.
                            val order = data.shopOrderBuyCount.doubleValue()
                            val count = data.count.doubleValue()
                            if (order >= count) {
                                tv_hint.text = "快去提交报名申请吧~"
                                tv_confirm.text = "去报名"
                            } else {
                                tv_hint.text = "快去获取报名资格吧~"
                                tv_confirm.text = "去下单"
                            }
                        }
                        // Both button texts lead to the same call, which receives the whole
                        // entity.
                        tv_confirm.setOnClickListener {
                            dialog.checkAndSubmit(data)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
