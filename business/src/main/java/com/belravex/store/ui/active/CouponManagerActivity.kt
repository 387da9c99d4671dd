/*
 * Shows a merchant's coupons in three tabs by status and lets the user enable, disable, share or
 * open each coupon. CouponManagerActivity hosts a ViewPager whose adapter builds one
 * CouponFragment per tab and hands it its status through the fragment's arguments. Each fragment
 * loads its list through a LoadData request that carries that status, and binds the rows into a
 * RecyclerView. The activity keeps a reference to the first tab's fragment so that a RESULT_OK
 * from the add-coupon screen can refresh that tab. Enable and disable actions send separate
 * requests whose callbacks remove the row from the tab's list.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.CouponManagerEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Relies on BaseActivity acting as the click listener, since the title bar's right button is
 * registered with this and handled in onClick.
 */
class CouponManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView finds the title button, pager
        // and tabs by id.
        setContentView(R.layout.activity_coupon_manager)
        initView()
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // FragmentPagerAdapter keeps created fragments in supportFragmentManager and calls getItem
        // only when no fragment exists yet for a position.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // One title per page; getCount returns this list's size, so the order here must match
            // the position-to-status mapping in getItem.
            private val names = arrayListOf("启用中", "停用", "已过期")
            override fun getItem(position: Int): Fragment {
                // Maps position 0 to PASSED, 1 to STOP and 2 to EXPIRED. The status goes into the
                // fragment's arguments, so a fragment the framework recreates still knows its tab.
                // Page 0 is also remembered so that onActivityResult can refresh it.
                return CouponFragment().apply {
                    when (position) {
                        0 -> {
                            firstFragment = this
                            searchStatus = "PASSED"
                        }
                        1 -> searchStatus = "STOP"
                        2 -> searchStatus = "EXPIRED"
                    }
                }
            }

            // A page 0 restored by the fragment manager skips getItem, so it becomes firstFragment
            // here.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // super returns the fragment the manager already holds for this position, or else
                // calls getItem.
                val fragment = super.instantiateItem(container, position)
                if (position == 0) firstFragment = fragment as CouponFragment
                return fragment
            }

            override fun getCount(): Int {
                return names.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return names[position]
            }
        }
        // The tab labels come from getPageTitle, and tapping a tab switches the pager.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Request code 22 is only passed along: onActivityResult checks the result code,
                // not this code.
                startActivityForResult<CouponAppendActivity>(22)
            }
        }
    }

    /**
     * Set by getItem and instantiateItem. It stays null until page 0 has been instantiated, in
     * which case a returning result does nothing.
     */
    private var firstFragment: CouponFragment? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The fragment's view is null before onCreateView or after the view is destroyed. The
            // refresh is then skipped, and the tab only reloads when it is next shown.
            val view = firstFragment?.view
            if (view != null) {
                val smartRefreshLayout = view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                // autoRefresh starts the refresh layout's pull-to-refresh, so the enabled list
                // reloads without a user gesture.
                smartRefreshLayout?.autoRefresh()
            }
        }
    }

    /**
     * One page of the pager: a refreshable list of coupons that share a single status.
     */
    class CouponFragment : BaseFragment() {
        /**
         * Kept in the arguments Bundle rather than a field, so it survives recreation. The setter
         * creates the Bundle the first time it is called, and it is set in getItem before the
         * fragment is added.
         */
        var searchStatus: String?
            get() = arguments?.getString("searchStatus")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("searchStatus", value)
            }
        /**
         * These four are assigned in initView and initRequest from onViewCreated, and every later
         * use (binding, clicks, refreshes) happens after that.
         */
        lateinit private var loadData: LoadData<CouponManagerEntity>
        private lateinit var stopData: LoadData<Void>
        private lateinit var startData: LoadData<Void>
        private lateinit var adapter: _BaseRecyclerAdapter<CouponManagerEntity.Item>
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_coupon, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first: initRequest passes the adapter it creates to the list
            // listener.
            initView()
            initRequest()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<CouponManagerEntity.Item>() {
                override fun getLayoutResource(viewType: Int): Int {
                    return when (viewType) {
                        0 -> R.layout.item_list_coupon_manager
                        else -> R.layout.item_list_coupon_manager2
                    }
                }

                // The view type depends on the tab, not on the item, so every row in a tab uses
                // the same layout. PASSED and any unknown status map to 0
                // (item_list_coupon_manager), while STOP and EXPIRED map to 1
                // (item_list_coupon_manager2).
                override fun __getItemViewType(position: Int): Int {
                    return when (searchStatus) {
                        "PASSED" -> 0
                        "STOP" -> 1
                        "EXPIRED" -> 1
                        else -> 0
                    }
                }

                // Binds one coupon row. The two branches fill the fields the two layouts share in
                // the same way, but differ in which action buttons they manage and in the status
                // icon.
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponManagerEntity.Item) {
                    if (getItemViewType(position) == 0) {
                        holder.getView<TextView>(R.id.tv_name).text = s.bonusName
                        /**
                         * 类型 优惠金额
                         */
                        if (s.type == "DISCOUNT") {
                            // For a discount, bonusValue is parsed and formatted with 2 as the
                            // precision argument, drawn at size 30 and followed by a smaller
                            // suffix at size 15. A missing or non-numeric value falls back to
                            // 10.0.
                            holder.getView<TextView>(R.id.tv_couponPrice)
                                    .text = _Span.newSpan(_Doubles.format(s.bonusValue?.toDoubleOrNull() ?: 10.0, 2, false))
                                    .setTextSize(30)
                                    .append("折")
                                    .setTextSize(15)
                                    .build()
                        } else {
                            // For other types, a currency sign at size 15 comes before the raw
                            // bonusValue string at size 30.
                            holder.getView<TextView>(R.id.tv_couponPrice)
                                    .text = _Span.newSpan("¥").setTextSize(15)
                                    .append(s.bonusValue).setTextSize(30)
                                    .build()
                        }
                        /**
                         * /时间范围
                         */
                        holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"

                        /**
                         * 门槛
                         */
                        if ((s.thresholdValue.toDoubleOrNull() ?: 0.0) == 0.0) {
                            // Reached when thresholdValue parses to zero or cannot be parsed at
                            // all, e.g. "0.00" or an empty string.
                            holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                        } else if (s.thresholdType == "QUANTITY") {
                            // QUANTITY thresholds are phrased as a number of items and all others
                            // as an amount of money, e.g. thresholdValue "100" with QUANTITY gives
                            // 满100件可用.
                            holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}件可用"
                        } else {
                            holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}元可用"
                        }

                        holder.getView<TextView>(R.id.tv_get).text = s.unUseNumber
                        holder.getView<TextView>(R.id.tv_use).text = s.usedNumber
                        holder.getView<TextView>(R.id.tv_count).text = "/${s.bonusNumber}"
                        holder.getView<TextView>(R.id.tv_count2).text = "/${s.bonusNumber}"
                        // Rows are recycled, so each branch sets the visibility of every button it
                        // manages. PASSED shows stop, plus convert for EXCHANGE coupons or share
                        // otherwise. STOP shows start, and EXPIRED shows neither. A status
                        // matching no branch leaves the visibilities from the layout or an earlier
                        // binding.
                        when (searchStatus) {
                            "PASSED" -> {
                                holder.getView<TextView>(R.id.tv_start).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_stop).visibility = View.VISIBLE
                                if (s.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_share).visibility = View.GONE
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.VISIBLE
                                } else {
                                    holder.getView<TextView>(R.id.tv_share).visibility = View.VISIBLE
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.GONE
                                }
                            }
                            "STOP" -> {
                                holder.getView<TextView>(R.id.tv_start).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_stop).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_share).visibility = View.GONE
                                if (s.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.VISIBLE
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.GONE
                                }
                            }
                            "EXPIRED" -> {
                                holder.getView<TextView>(R.id.tv_start).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_stop).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_share).visibility = View.GONE
                                if (s.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.VISIBLE
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.GONE
                                }
                            }
                        }


                        // The listeners are set again on every bind so that each one captures the
                        // item now bound to the row, not one from an earlier binding of a recycled
                        // holder.
                        holder.getView<TextView>(R.id.tv_detail).setOnClickListener {
                            requireActivity().startActivity<CouponDetailActivity>("EXTRA-ID" to s.id)
                        }
                        holder.getView<TextView>(R.id.tv_start).setOnClickListener {
                            requireActivity().alert {
                                message = "确定启用该优惠券么?"
                                positiveButton(android.R.string.ok) {
                                    // Sends the coupon id as bonusId. The callback passed to
                                    // refreshDataForExtra removes this row from the tab's list
                                    // through the adapter.
                                    startData.refreshDataForExtra("bonusId" to s.id) {
                                        _removeItemToUpdate(s)
                                    }
                                }
                                negativeButton(android.R.string.cancel) { }
                            }.show()
                        }
                        holder.getView<TextView>(R.id.tv_stop).setOnClickListener {
                            requireActivity().alert {
                                message = "确定停用该优惠券么?"
                                positiveButton(android.R.string.ok) {
                                    // Same flow as enabling, but through stopData, which calls the
                                    // stop endpoint.
                                    stopData.refreshDataForExtra("bonusId" to s.id) {
                                        _removeItemToUpdate(s)
                                    }
                                }
                                negativeButton(android.R.string.cancel) { }
                            }.show()
                        }
                        // Read after tv_desc was set above, so the share action gets this coupon's
                        // threshold text.
                        val desc = holder.getView<TextView>(R.id.tv_desc).text.toString()
                        holder.getView<TextView>(R.id.tv_share).setOnClickListener {
                            // activity!! throws if the fragment is detached when the button is
                            // tapped.
                            WxUtils.shareToCoupon(activity!!, s.id, s.bonusValue, desc)
                        }
                        holder.getView<TextView>(R.id.tv_convert).setOnClickListener {
                            requireActivity().startActivity<CouponConvertListActivity>("EXTRA-ID" to s.id)
                        }
                    } else {
                        // Second layout: it shares the fields above but manages only the start and
                        // convert buttons, and it also sets a status icon.
                        holder.getView<TextView>(R.id.tv_name).text = s.bonusName
                        /**
                         * 类型 优惠金额
                         */
                        if (s.type == "DISCOUNT") {
                            holder.getView<TextView>(R.id.tv_couponPrice)
                                    .text = _Span.newSpan(_Doubles.format(s.bonusValue?.toDoubleOrNull() ?: 10.0, 2, false))
                                    .setTextSize(30)
                                    .append("折")
                                    .setTextSize(15)
                                    .build()
                        } else {
                            holder.getView<TextView>(R.id.tv_couponPrice)
                                    .text = _Span.newSpan("¥").setTextSize(15)
                                    .append(s.bonusValue).setTextSize(30)
                                    .build()
                        }
                        /**
                         * /时间范围
                         */
                        holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"

                        /**
                         * 门槛
                         */
                        if ((s.thresholdValue.toDoubleOrNull() ?: 0.0) == 0.0) {
                            holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                        } else if (s.thresholdType == "QUANTITY") {
                            holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}件可用"
                        } else {
                            holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}元可用"
                        }

                        holder.getView<TextView>(R.id.tv_get).text = s.unUseNumber
                        holder.getView<TextView>(R.id.tv_use).text = s.usedNumber
                        holder.getView<TextView>(R.id.tv_count).text = "/${s.bonusNumber}"
                        holder.getView<TextView>(R.id.tv_count2).text = "/${s.bonusNumber}"

                        when (searchStatus) {
                            "PASSED" -> {
                                holder.getView<TextView>(R.id.tv_start).visibility = View.GONE
                                if (s.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.VISIBLE
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.GONE
                                }
                            }
                            "STOP" -> {
                                holder.getView<TextView>(R.id.tv_start).visibility = View.VISIBLE
                                if (s.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.VISIBLE
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.GONE
                                }
                                // STOP and EXPIRED rows each set their own icon, since a recycled
                                // holder may still show the other one.
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_coupon_stoped)
                            }
                            "EXPIRED" -> {
                                holder.getView<TextView>(R.id.tv_start).visibility = View.GONE
                                if (s.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.VISIBLE
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).visibility = View.GONE
                                }
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_coupon_past)
                            }
                        }

                        // Enabling from this layout uses the same request and row removal as in
                        // the first layout.
                        holder.getView<TextView>(R.id.tv_start).setOnClickListener {
                            requireActivity().alert {
                                message = "确定启用该优惠券么?"
                                positiveButton(android.R.string.ok) {
                                    startData.refreshDataForExtra("bonusId" to s.id) {
                                        _removeItemToUpdate(s)
                                    }
                                }
                                negativeButton(android.R.string.cancel) { }
                            }.show()
                        }
                        holder.getView<TextView>(R.id.tv_convert).setOnClickListener {
                            requireActivity().startActivity<CouponConvertListActivity>("EXTRA-ID" to s.id)
                        }
                    }
                }
            }
            // view is non-null here because initView is called only from onViewCreated.
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.adapter = adapter
        }

        private fun initRequest() {
            // Bound to this fragment, and it fetches the coupon list for the tab.
            loadData = LoadData(Api.CouponManagerList, this)
            // The list listener ties the refresh layout, this request and the adapter together, so
            // loaded pages fill the adapter and refreshes reuse this request.
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData, adapter))
            // Initial load. The searchStatus parameter comes from the arguments, so each tab asks
            // for its own status.
            loadData._refreshData("searchStatus" to searchStatus)

            stopData = LoadData(Api.CouponStop, this)
            // Only the server's message is shown when the request completes. Removing the row is
            // left to the callback given at the click site.
            stopData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@CouponFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
            startData = LoadData(Api.CouponStart, this)
            startData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@CouponFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
        }

        /**
         * Runs whenever the pager changes the current page. Before the view exists, view is null
         * and nothing happens, so the first load comes from initRequest. After that, each return
         * to a tab refreshes it.
         */
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            if (isVisibleToUser && view != null) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }
}
