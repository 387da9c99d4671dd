/*
 * Shows coupons in three tabbed pages, each a CouponManagerFragment holding a pull-to-refresh
 * list, plus a button that opens coupon creation. The activity gives a ViewPager an adapter that
 * creates one fragment per tab title and links the pager to the TabLayout. Each fragment builds
 * its list adapter first, then two LoadData requests. One request feeds the list through
 * SimpleListRequestListener. The other is sent from start or stop dialogs, and when it completes
 * the list refreshes again. The list loads when the fragment is shown.
 */
package com.syrazo.nestle.ui.store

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
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.widget.TabLayout
import com.melvozo.business.R as BusinessR
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents

/**
 * 功能: 优惠券管理
 */

class CouponManagerActivity : BaseActivity() {


    /**
     * One page of the coupon list; the activity sets type to the tab index before the fragment is
     * attached.
     */
    class CouponManagerFragment : BaseFragment() {

        /**
         * Drives the list; its listener is handed the refresh layout, this LoadData and the
         * adapter together.
         */
        private lateinit var loadData: LoadData<TestEntity>
        /**
         * Sent when a start or stop dialog's action runs; when it completes, the list
         * auto-refreshes to show the new state.
         */
        lateinit var editData: LoadData<TestEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<String>

        var type: Int = 0  //0 = 进行中，1 = 已停用， 2 = 已过期

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, because the list listener reads the lateinit
            // adapter, and reading it earlier throws UninitializedPropertyAccessException.
            initView()
            initRequest()
        }

        private fun initRequest() {

            //编辑结果
            editData = LoadData<TestEntity>(Api.Test, this).apply {
                _setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this@CouponManagerFragment) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                        // Looks the refresh layout up from the current view each time, so it
                        // depends on the fragment's view still existing when the request
                        // completes.
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                    }
                })
            }

            loadData = LoadData(Api.Test, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )

        }

        private fun initView() {
            // Each row gets the same text values; the item string s is used only when opening the
            // detail screen.
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_coupon_manager) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {

                    holder.getView<TextView>(R.id.tv_value).text = "700"
                    holder.getView<TextView>(BusinessR.id.tv_rule).text = "满1129元可用"
                    holder.getView<TextView>(BusinessR.id.tv_name).text =
                        "优优惠券名称优惠券名称优惠券名称优惠券名称优惠券名称优惠券名称惠券名称优惠券名称优惠券名称"
                    holder.getView<TextView>(BusinessR.id.tv_date).text =
                        "2022.02.12 00:00:00-2022.12.31 00:00:00"
                    holder.getView<TextView>(BusinessR.id.tv_count).text =
                        _Span.newSpan("已领取 ").append("0").setTextColor(resources.getColor(R.color.font_themeBlack)).append("/60,使用 ")
                            .append("0").setTextColor(resources.getColor(R.color.font_themeBlack)).append("/60").build()

                    // Rows are recycled, so all four buttons are hidden first and only the case
                    // below shows some again; without this a reused row could keep another case's
                    // buttons.
                    holder.getView<TextView>(BusinessR.id.tv_share).visibility = View.GONE
                    holder.getView<TextView>(BusinessR.id.tv_code).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_start).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_stop).visibility = View.GONE

                    //分享
                    holder.getView<TextView>(BusinessR.id.tv_share).setOnClickListener {
                        DialogUtils.showAlertDialog(
                            requireActivity(),
                            R.drawable.ic_dialog_status_share,
                            "分享",
                            "您正在分享优惠券名称优惠券名称优惠券名称优惠券名称优惠券名称，是否继续？",
                            0,
                            false,
                            "取消",
                            "确认"
                        ) {
                            WXUtils.shareText("我是优惠券兑换码")
                        }
                    }

                    //兑换码
                    holder.getView<TextView>(BusinessR.id.tv_code).setOnClickListener {
                        Intents.internalStartActivity(this@CouponManagerFragment, CouponCodeActivity::class.java, arrayOf())
                    }

                    //启用相关
                    holder.getView<TextView>(R.id.tv_start).setOnClickListener {
                        DialogUtils.showAlertDialog(
                            requireActivity(),
                            R.drawable.ic_dialog_status_start,
                            "启用",
                            "您正在启用优惠券名称优惠券名称",
                            0,
                            false,
                            "取消",
                            "确认"
                        ) {
                            // Start and stop both send the same editData request with no row data
                            // attached; its listener then reloads the list.
                            editData._refreshData()
                        }
                    }

                    //停用相关
                    holder.getView<TextView>(R.id.tv_stop).setOnClickListener {
                        DialogUtils.showAlertDialog(
                            requireActivity(),
                            R.drawable.ic_dialog_status_stop,
                            "停用",
                            "您正在停用优惠券",
                            0,
                            false,
                            "取消",
                            "确认"
                        ) {
                            editData._refreshData()
                        }
                    }

                    // The button set is chosen by position: position 3 gives 0, showing share,
                    // stop and code with no status image; position 4 gives 1, showing start, code
                    // and status image 1; position 5 gives 2, showing code and status image 2.
                    when (position % 3) {
                        0 -> {
                            holder.getView<TextView>(BusinessR.id.tv_share).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_stop).visibility = View.VISIBLE
                            holder.getView<TextView>(BusinessR.id.tv_code).visibility = View.VISIBLE
                            // iv_status is not reset before the when, so every branch sets its
                            // visibility itself.
                            holder.getView<ImageView>(BusinessR.id.iv_status).visibility = View.GONE
                        }
                        1 -> {
                            holder.getView<TextView>(R.id.tv_start).visibility = View.VISIBLE
                            holder.getView<TextView>(BusinessR.id.tv_code).visibility = View.VISIBLE
                            holder.getView<ImageView>(BusinessR.id.iv_status).visibility = View.VISIBLE
                            holder.getView<ImageView>(BusinessR.id.iv_status)
                                .setImageResource(R.drawable.ic_coupon_manger_status_1)
                        }
                        2 -> {
                            holder.getView<TextView>(BusinessR.id.tv_code).visibility = View.VISIBLE
                            holder.getView<ImageView>(BusinessR.id.iv_status).visibility = View.VISIBLE
                            holder.getView<ImageView>(BusinessR.id.iv_status)
                                .setImageResource(R.drawable.ic_coupon_manger_status_2)
                        }
                    }

                    //详情
                    holder.getView<View>(BusinessR.id.layout_body)
                        .setOnClickListener {
                            // Passes the row's item under "EXTRA-ID"; s is nullable, so the value
                            // can be null.
                            Intents.internalStartActivity(
                                this@CouponManagerFragment,
                                CouponManagerInfoActivity::class.java,
                                arrayOf("EXTRA-ID" to s)
                            )
                        }


                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }


        /**
         * Called with isFirst on the first showing; later showings reload through _refreshData
         * using the same loadData.
         */
        override fun onShowFragment(isFirst: Boolean) {
            if (isFirst) {
                // Request params are set with no arguments before the first load, which then
                // starts through the refresh layout's auto refresh.
                loadData._setRequestParams()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .autoRefresh()
            } else {
                loadData._refreshData()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_coupon)
        initView()
    }


    private fun initView() {

        //创建优惠券
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                // Three titles give three pages; page i gets a fragment with type i, so tab order
                // matches the type codes 0, 1 and 2.
                private val titles: MutableList<String> = mutableListOf("活动中", "已停用", "已过期")
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }

                // FragmentPagerAdapter calls getItem only when the manager has no fragment for
                // that position yet, so a page's fragment is normally built once and reused.
                override fun getItem(i: Int): Fragment {
                    return CouponManagerFragment().apply {
                        this.type = i
                    }
                }
            }
        // Tabs take their labels from getPageTitle and stay in sync with the pager's current page.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * Only the confirm button is handled: it opens the coupon creation screen with no extras, and
     * other ids are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            BusinessR.id.tv_confirm -> {
                Intents.internalStartActivity(this, CouponManagerAppendActivity::class.java, arrayOf())
            }
        }
    }


}
