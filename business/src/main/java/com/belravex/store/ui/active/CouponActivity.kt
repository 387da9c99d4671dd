/*
 * Shows the user's coupons in three tabs (unused, used and expired), one ItemFragment page per tab
 * in a ViewPager. Each page creates a LoadData on Api.CouponList with its status as a request
 * parameter. It hands the loader, its SmartRefreshLayout and its adapter to
 * SimpleListRequestListener, then calls autoRefresh. The adapter picks one of two row layouts from
 * each coupon's status. The title bar's right button opens CouponConvertActivity for a result. On
 * RESULT_OK, the activity refreshes the unused page through firstFragment, which the pager adapter
 * keeps pointing at page 0.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.CouponListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.goods.GoodsForCouponActivity
import com.belravex.store.utils.DialogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView

import kotlinx.android.synthetic.main.activity_coupon.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CouponActivity : BaseActivity() {

    /**
     * One coupon list page. Its filter comes from status, which must be set before the page is
     * shown.
     */
    class ItemFragment : BaseFragment() {

        private lateinit var loadData: LoadData<CouponListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>

        /**
         * Stored in the arguments bundle instead of a field, so the value survives fragment
         * recreation. The setter creates the bundle when none exists.
         */
        var status: String?
            get() = arguments?.getString("status")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("status", value)
            }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            // initView must run first, because initRequest passes the lateinit adapter to the
            // listener.
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.CouponList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))

            loadData._setRequestParams("status" to status)
            // The status parameter is set before autoRefresh, so it is in place when the refresh
            // begins.
            smartRefreshLayout.autoRefresh()
        }

        private fun initView() {

            adapter = object : BaseRecyclerAdapter<CouponListEntity.Item>() {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponListEntity.Item) {
                    // Type 0 rows (unused) carry the help and use buttons. Type 1 rows show a
                    // status image instead.
                    if (getItemViewType(position) == 0) {
                        if (s.type == "DISCOUNT") {
                            // A DISCOUNT coupon shows its value to 2 decimals with a 折 suffix, and
                            // a missing or non-numeric value falls back to 10.0. Other coupons
                            // show ¥ before the raw bonusValue.
                            holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan(_Doubles.format((s.bonusValue?.toDoubleOrNull() ?: 10.0), 2, false)).setTextSize(30).append("折").setTextSize(12).build()
                        } else {
                            holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥").setTextSize(12).append(s.bonusValue).setTextSize(30).build()
                        }

                        // The quantity check comes before the zero check, so a QUANTITY coupon
                        // with threshold 0 reads 满0件可用. In used or expired rows the zero check
                        // comes first, so the same coupon reads 无门槛.
                        if (s.thresholdType == "QUANTITY") {
                            holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}件可用"
                        } else {
                            // A null or unparsable threshold counts as 0.0. For example, "0.00"
                            // gives 无门槛, and "100" gives 满100元可用.
                            if ((s.thresholdValue?.toDoubleOrNull() ?: 0.0) == 0.0) {
                                holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                            } else {
                                holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}元可用"
                            }
                        }


                        holder.getView<TextView>(R.id.tv_name).text = s.bonusName
                        holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"

                        holder.getView<TextView>(R.id.tv_help).setOnClickListener {
                            // Assumes the host activity is a BaseActivity.
                            DialogUtils.showAlertDialog(activity as BaseActivity, "优惠券使用规则", resources.getString(R.string.coupon_rule))
                        }

                        holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                            // The label joins bonusName with the tv_desc text set above, so this
                            // must stay after the threshold text is set. For example, a coupon
                            // named 新人券 with text 无门槛 gives 新人券无门槛.
                            requireActivity().startActivity<GoodsForCouponActivity>("EXTRA-ID" to s.bonusId, "data" to "${s.bonusName}${holder.getView<TextView>(R.id.tv_desc).text}")
                        }
                    } else {
                        // Used and expired rows show the raw value, with no formatting and no
                        // discount handling.
                        holder.getView<TextView>(R.id.tv_price).text = s.bonusValue


                        if ((s.thresholdValue?.toDoubleOrNull() ?: 0.0) == 0.0) {
                            holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                        } else {
                            if (s.thresholdType == "QUANTITY") {
                                holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}件可用"
                            } else {
                                holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}元可用"
                            }
                        }
                        holder.getView<TextView>(R.id.tv_name).text = s.bonusName
                        holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"

                        // Only EXPIRED gets the expired image. USED falls to the other branch.
                        if (s.status == "EXPIRED") {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_coupon_past)
                        } else {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_coupon_use)
                        }

                    }
                }

                // 0: unused coupon, 1: used or expired coupon
                override fun __getItemViewType(position: Int): Int {
                    // An unknown status maps to type 0, the unused layout.
                    return when (getItem(position).status) {
                        "UN_USE" -> 0
                        "USED" -> 1
                        "EXPIRED" -> 1
                        else -> 0
                    }
                }

                override fun getLayoutResource(viewType: Int): Int {
                    return when (viewType) {
                        0 -> R.layout.item_list_coupon
                        else -> R.layout.item_list_coupon2
                    }
                }

            }
            recyclerView.adapter = adapter
        }


    }


    /**
     * Kept so that a coupon conversion can refresh the unused page. It stays null until the pager
     * creates page 0.
     */
    private var firstFragment: ItemFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        initView()
    }

    private fun initView() {

        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            val names = arrayListOf("未使用", "已使用", "已过期")

            // The pager calls getItem only when it holds no fragment for a position. A page 0
            // restored instead becomes firstFragment in instantiateItem.
            override fun getItem(position: Int): Fragment {
                // Each position gets a fresh fragment, with its status taken from the tab order in
                // names.
                val f = ItemFragment()
                when (position) {
                    0 -> {
                        f.status = "UN_USE"
                        firstFragment = f
                    }
                    1 -> f.status = "USED"
                    2 -> f.status = "EXPIRED"
                }
                return f
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                // Also catches a page 0 that the FragmentManager restored, which getItem never
                // sees.
                if (position == 0) firstFragment = fragment as ItemFragment
                return fragment
            }

            override fun getCount(): Int {
                // Three tabs, so getItem and getPageTitle only get positions 0 to 2.
                return names.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return names[position]
            }

        }


        // Tab titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code matches the one used in onClick. Only a successful conversion triggers
        // a refresh.
        if (requestCode == 0x0B && resultCode == Activity.RESULT_OK) {
            firstFragment?.let {
                // If page 0 has no view yet, the safe call skips the refresh.
                it.view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // The result comes back in onActivityResult under the same request code.
                startActivityForResult<CouponConvertActivity>(0x0B)
            }
        }
    }

}
