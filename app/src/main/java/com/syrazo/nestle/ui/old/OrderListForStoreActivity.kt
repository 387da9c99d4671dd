/*
 * Shows a store's orders in a five-tab pager. Each tab is an OrderStoreListFragment that loads
 * orders from Api.OldOrderList through one LoadData, filtered by the order status tied to its tab
 * position. The activity keeps each tab's fragment in the fragments array, which fills as the
 * pager instantiates pages, so a search action on the shared search field can reach the fragment
 * on the current page and pass it the typed keyword. Each fragment binds order rows with a
 * recycler adapter whose visible parts change with the order status, and it nests a goods adapter
 * inside each row. Loading starts when BaseFragment reports the fragment first visible, and runs
 * again on search or when a started screen returns RESULT_OK.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.old.OldOrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.CustomDefaultItemAnimator
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.widget.view._EditText
import com.zhusx.kotlin.internalStartActivity
import com.zhusx.kotlin.internalStartActivityForResult

class OrderListForStoreActivity : BaseActivity() {

    /**
     * One slot per tab, in the same order as the titles. A slot is filled when the pager
     * instantiates that position, new or restored, and the search handler reads the slot for the
     * current page.
     */
    private val fragments = arrayOfNulls<OrderStoreListFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_store_list)
        // The starting tab comes from this int extra. It falls back to 0, the first tab, when the
        // intent or the extra is absent, and initView uses it as the pager's current item.
        initView(intent?.getIntExtra("ASDFASDFASF", 0) ?: 0)
    }

    private fun initView(i: Int) {
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Tab order matters: position n here is the index that
            // OrderStoreListFragment.refreshData maps to a status filter. For example, position 1
            // sends orderStatus un_paid and position 4 sends complete.
            val titles = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")
            override fun getItem(position: Int): Fragment {
                // Reached when the fragment manager has no fragment for this position. The
                // position is stored as index in the new fragment's arguments, so it survives
                // recreation.
                fragments[position] = OrderStoreListFragment()
                fragments[position]!!.index = position
                return fragments[position]!!
            }

            // A fragment restored by the fragment manager skips getItem, so its slot and index are
            // set here.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as OrderStoreListFragment
                fragment.index = position
                fragments[position] = fragment
                return fragment
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Set after the adapter is attached, so the requested tab is selected at once instead of
        // position 0.
        viewPager.currentItem = i


        val editSearch = findViewById<_EditText>(R.id.edit_search)
        // Inside this lambda, i shadows initView's parameter and holds the IME action ID, not the
        // starting tab.
        editSearch.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(findViewById<_EditText>(R.id.edit_search))
                // Only the visible tab queries again with the new text. Other tabs keep their own
                // keyword until a search is made while they are current.
                fragments[findViewById<ViewPager>(R.id.viewPager).currentItem]!!.search(findViewById<EditText>(R.id.edit_search).text.toString())
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
    }

    class OrderStoreListFragment : BaseFragment() {
        private lateinit var adapter: _BaseRecyclerAdapter<OldOrderListEntity.Item>
        private lateinit var loadData: LoadData<OldOrderListEntity>
        /**
         * Backed by the arguments bundle rather than a field, so the tab position outlives
         * recreation from saved state. It reads 0 when there are no arguments, and the setter
         * creates the bundle if needed.
         */
        var index: Int
            get() = arguments?.getInt("index") ?: 0
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putInt("index", value)
            }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, because the listener built in initRequest
            // takes the lateinit adapter that initView assigns.
            initView()
            initRequest()
        }

        private fun initRequest() {
            // Bound to this fragment and the old order-list endpoint. Every refresh reuses this
            // single LoadData with different parameters.
            loadData = LoadData(Api.OldOrderList, this)
            // The listener is given the refresh layout, this loader and the adapter, which ties
            // this fragment's requests to its own list and refresh control.
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )
        }

        /**
         * Null means no keyword filter. It is still sent as the keywords pair on every refresh.
         */
        private var keyword: String? = null

        fun search(text: String) {
            // An empty string becomes null, so searching with a cleared field removes the filter.
            // Text is not trimmed: a single space is not empty and is kept as the keyword.
            keyword = if (text.isEmpty()) null else text
            refreshData()
        }


        private fun initView() {
            adapter = object :
                _BaseRecyclerAdapter<OldOrderListEntity.Item>(R.layout.item_list_old_order_store) {
                override fun bindViewHolder(
                    viewHolder: _ViewHolder,
                    position: Int,
                    item: OldOrderListEntity.Item
                ) {
                    // A null tradeMode, or a code outside "0".."3", clears tv_tradeMode.
                    when (item.tradeMode ?: "") {
                        "0" -> {
                            viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "一般贸易"
                        }
                        "1" -> {
                            viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "跨境贸易"

                        }
                        "2" -> {
                            viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "跨境直购"

                        }
                        "3" -> {
                            viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "快件直邮"

                        }
                        else -> {
                            viewHolder.getView<TextView>(R.id.tv_tradeMode).text = ""
                        }
                    }

                    viewHolder.getView<TextView>(R.id.tv_status).text =
                        item.orderStatusDisplayName
                    viewHolder.getView<TextView>(R.id.tv_earnings).text =
                        "¥" + item.earning
                    viewHolder.getView<TextView>(R.id.tv_payPrice).text =
                        "¥" + item.payAmount
                    // For this store list the staff block is shown on every row, and layout_pay is
                    // hidden on every row.
                    viewHolder.getView<View>(R.id.layout_staff).visibility = View.VISIBLE
                    viewHolder.getView<TextView>(R.id.tv_staff).text =
                        item.promotionUsername
                    viewHolder.getView<TextView>(R.id.tv_role).text =
                        item.promotionUserTypeName
                    viewHolder.getView<View>(R.id.layout_pay).visibility = View.GONE

                    // A null orderStatus becomes "" and, like any status not listed, matches no
                    // branch, so none of the status-specific views are touched.
                    when (item.orderStatus ?: "") {
                        "complete_un_shipped", "closed", "canceled_by_sys", "canceled_by_user" -> {
                            // isSelected is true only in this branch, and every other listed
                            // status sets it to false.
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = true
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "付款金额"
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            viewHolder.getView<View>(R.id.line).visibility = View.GONE
                        }
                        "received_by_user", "complete", "received_by_sys" -> {
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                        }
                        "distributed", "un_shipped" -> {
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            // Differs from the received/complete branch only in hiding the
                            // divider.
                            viewHolder.getView<View>(R.id.line).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE

                        }
                        "un_received" -> {
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.VISIBLE
                            // The listener is set on each bind, so it captures this row's item and
                            // not one from an earlier binding of the recycled view.
                            viewHolder.getView<TextView>(R.id.tv_source).setOnClickListener {
                                internalStartActivity(
                                    OldGoodsSourceActivity::class.java,
                                    "EXTRA-ID" to item.orderSn
                                )
                            }
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_logistics).setOnClickListener {
                                internalStartActivity(
                                    OldLogisticsActivity::class.java,
                                    "EXTRA-ID" to item.orderSn
                                )
                            }
                        }
                        "un_paid" -> {
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "待付款金额"
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                            // Show only the time part when the expiry is "date time"
                            val parts = item.expiryTime.split("\\s+".toRegex())
                            if (parts.size == 2) {
                                viewHolder.getView<TextView>(R.id.tv_date).text = parts[1]
                            } else {
                                viewHolder.getView<TextView>(R.id.tv_date).text = item.expiryTime
                            }
                            viewHolder.getView<View>(R.id.layout_pay).visibility = View.GONE
                        }
                    }

                    // A new goods adapter is built on each bind from this row's goodsList, so the
                    // nested list always matches the order being bound.
                    viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                        _BaseRecyclerAdapter<OldOrderListEntity.Goods>(
                            R.layout.item_list_old_order_store_goods, item.goodsList
                        ) {
                        override fun bindViewHolder(
                            holder: _ViewHolder,
                            position: Int,
                            goods: OldOrderListEntity.Goods
                        ) {
                            // The Glide request is scoped to the image view, and the URL passes
                            // through refererUrl first. A null thumbImgUrl gives Glide a null
                            // model.
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                .load(goods.thumbImgUrl?.refererUrl()).into(holder.getView<ImageView>(R.id.iv_image))

                            holder.getView<TextView>(R.id.tv_name).text =
                                goods.goodsNameSale
                            holder.getView<TextView>(R.id.tv_attr).text =
                                goods.specName
                            holder.getView<TextView>(R.id.tv_count).text =
                                "x" + goods.specQty
                            holder.getView<TextView>(R.id.tv_date).text =
                                goods.expiryDate

                            // Tapping a goods row opens the order detail for a result with request
                            // code 22. onActivityResult below refreshes on any RESULT_OK without
                            // checking the request code.
                            holder.rootView.setOnClickListener {
                                internalStartActivityForResult(
                                    OrderDetailForStoreActivity::class.java,
                                    22,
                                    "EXTRA-ID" to item.orderSn
                                )
                            }
                        }

                    }
                }

                // layout_empty is the empty-state layout handed to _BaseRecyclerAdapter.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = CustomDefaultItemAnimator()
        }

        override fun __onFragmentFirstVisible() {
            // The first request waits for this callback rather than onViewCreated, so a tab the
            // pager creates off screen does not load until BaseFragment reports it visible.
            refreshData()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Any other result code, for example RESULT_CANCELED from a back press, leaves the
            // list as it is.
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }

        private fun refreshData() {
            // index picks the status filter that matches the tab titles. Tab 0 sends only keywords
            // and so lists every status, and an index outside 0..4 sends no request at all.
            when (index) {
                0 -> {
                    loadData._refreshData(
                        "keywords" to keyword,
                    )
                }
                1 -> {
                    loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "un_paid"
                    )
                }
                2 -> {
                    loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "un_shipped"
                    )
                }
                3 -> {
                    loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "un_received"
                    )
                }
                4 -> {
                    loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "complete"
                    )
                }
            }
        }
    }
}
