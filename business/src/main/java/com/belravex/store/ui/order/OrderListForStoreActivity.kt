/*
 * Shows a store's orders in a five-tab pager, where each tab is a fragment that loads a paged
 * order list from Api.VOrderList, filtered by one order status or by none. The activity keeps the
 * tab fragments in an array, so its search box can pass the typed keyword to the fragment on
 * screen. Each fragment builds its row adapter first and then its LoadData, which the adapter
 * feeds. It loads the first time it becomes visible, and again when a detail screen it opened
 * returns RESULT_OK. Each row binds the order's fields, switches which views it shows by order
 * status, and fills a nested list of the order's goods.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.WxUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_order_store_list.*
import kotlinx.android.synthetic.main.fragment_store_order.view.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.setTextColorResource

/**
 * Hosts the pager, the tab strip and the search box, and is the only place that links the search
 * box to the tab fragments.
 */
class OrderListForStoreActivity : BaseActivity() {

    /**
     * One slot per tab, in the same order as the titles. A slot is filled when the pager creates
     * or restores the page for that position.
     */
    private var fragments = arrayOfNulls<OrderStoreListFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_store_list)
        // A missing extra falls back to 0, so the pager opens on the first tab, which shows orders
        // of every status.
        initView(intent?.getIntExtra("FDSAF", 0) ?: 0)
    }

    private fun initView(index: Int) {

        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for a
        // position yet. After recreation, the restored fragments come back through
        // instantiateItem, which is why that method also fills the array.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            val titles = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")

            override fun getItem(position: Int): Fragment {
                // The new fragment keeps its position in its arguments, so refreshData still picks
                // the right status filter after the fragment is restored.
                fragments[position] = OrderStoreListFragment()
                fragments[position]!!.index = position
                return fragments[position]!!
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The superclass returns the existing fragment or one it just got from getItem,
                // and either way it lands in the array slot for that position.
                val fragment = super.instantiateItem(container, position) as OrderStoreListFragment
                fragment.index = position
                fragments[position] = fragment
                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            override fun getCount(): Int {
                return titles.size
            }

        }

        // The tab labels come from getPageTitle, so the title order has to match the status
        // mapping in refreshData.
        tabLayout.setupWithViewPager(viewPager)
        // ViewPager clamps this value to the adapter's range, so an extra of 9, for example, opens
        // the last tab.
        viewPager.currentItem = index

        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts._hideInputMethod(edit_search)
                // Only the fragment on screen gets the keyword, and each tab keeps its own keyword
                // until it is searched again. This relies on instantiateItem having filled the
                // slot for the current page.
                fragments[viewPager.currentItem]!!.search(edit_search.text.toString())
            }
            // Returning false leaves the editor action unconsumed.
            false
        }

    }

    /**
     * Shows one tab's list. Which filter it sends is chosen by index, and the list is reloaded
     * through loadData.
     */
    class OrderStoreListFragment : BaseFragment() {

        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>

        /**
         * Stays null until a non-empty search is made, and is sent as the "keywords" value on
         * every refresh.
         */
        private var keyword: String? = null

        /**
         * Stored in the arguments bundle, with the bundle created on the first set, so the value
         * survives fragment recreation. With no arguments it reads as 0.
         */
        var index: Int
            get() = arguments?.getInt("index") ?: 0
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putInt("index", value)
            }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_store_order, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView has to run before initRequest, because the request listener takes the
            // adapter that initView assigns.
            initView()
            initRequest()
        }

        private lateinit var loadData: LoadData<OrderListEntity>

        private fun initRequest() {
            loadData = LoadData(Api.VOrderList, this)
            // Links the refresh layout, the loader and the adapter, so that loaded pages go into
            // this fragment's list.
            loadData._setOnLoadingListener(SimpleListRequestListener(requireView().smartRefreshLayout, loadData, adapter))
        }

        fun search(text: String) {
            // An empty search text clears the keyword, so searching with an empty box reloads the
            // tab unfiltered by keyword.
            keyword = if (text.isEmpty()) {
                null
            } else {
                text
            }
            refreshData()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order_store) {
                // Rows are recycled, so each branch below sets visibility and text explicitly
                // instead of relying on the layout defaults.
                override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: OrderListEntity.Item) {
                    // A null tradeMode is treated as "", which matches no case, so the text is cleared.
                    when (s.tradeMode ?: "") {
                        "0" -> viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "一般贸易"
                        "1" -> viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "保税贸易"
                        "2" -> viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "保税直购"
                        "3" -> viewHolder.getView<TextView>(R.id.tv_tradeMode).text = "快件直邮"
                        else -> viewHolder.getView<TextView>(R.id.tv_tradeMode).text = ""
                    }
                    viewHolder.getView<TextView>(R.id.tv_status).text = s.orderStatusDisplayName
                    viewHolder.getView<TextView>(R.id.tv_earnings).text = "¥${s.earning}"
                    viewHolder.getView<TextView>(R.id.tv_payPrice).text = "¥${s.payAmount}"
                    // The staff block is shown only when the user's shopMemberType is "2".
                    if (UserInfoManager.user?.shopMemberType == "2") {
                        viewHolder.getView<View>(R.id.layout_staff).visibility = View.VISIBLE
                        // An order promoted by this store member gets the fixed label in blue with
                        // no role. Any other order shows the promoter's name and role type.
                        if (s.promotionUserId == UserInfoManager.store?.shopMemberId) {
                            viewHolder.getView<TextView>(R.id.tv_staff).text = "本帐号"
                            viewHolder.getView<TextView>(R.id.tv_staff).setTextColorResource(R.color.font_blue)
                            viewHolder.getView<TextView>(R.id.tv_role).visibility = View.GONE
                        } else {
                            viewHolder.getView<TextView>(R.id.tv_staff).text = s.promotionUsername
                            viewHolder.getView<TextView>(R.id.tv_staff).setTextColorResource(R.color.font_default)
                            viewHolder.getView<TextView>(R.id.tv_role).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_role).text = s.promotionUserTypeName
                        }
                    } else {
                        viewHolder.getView<View>(R.id.layout_staff).visibility = View.GONE
                    }
                    // The pay layout is hidden first, so only an un_paid share-buy order shows it.
                    viewHolder.getView<View>(R.id.layout_pay).visibility = View.GONE
                    // A null status becomes "", which matches no branch and leaves the
                    // status-dependent views as they were.
                    when (s.orderStatus ?: "") {
                        "un_paid" -> {
                            // tv_status is selected only for the closed and canceled statuses
                            // further down.
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "待付款金额"
                            viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_date).text = s.expiryTime
                            // The share action is offered only when isShareBuy is "1".
                            if (s.isShareBuy == "1") {
                                viewHolder.getView<View>(R.id.layout_pay).visibility = View.VISIBLE
                                viewHolder.getView<TextView>(R.id.tv_share).setOnClickListener {
                                    // Shares the order number, the first goods thumbnail (null
                                    // when the goods list is empty) and the pay amount.
                                    WxUtils.shareToOrder(activity!!,
                                            s.orderSn,
                                            s.goodsList.firstOrNull()?.thumbImgUrl,
                                            s.payAmount
                                    )
                                }
                            } else {
                                viewHolder.getView<View>(R.id.layout_pay).visibility = View.GONE
                            }
                        }
                        "un_shipped", "distributed" -> {
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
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
                            viewHolder.getView<TextView>(R.id.tv_source).setOnClickListener {
                                AnkoInternals.internalStartActivity(requireActivity(), GoodsSourceActivity::class.java, arrayOf("EXTRA-ID" to s.orderSn))
                            }
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_logistics).setOnClickListener {
                                AnkoInternals.internalStartActivity(requireActivity(), LogisticsActivity::class.java, arrayOf("EXTRA-ID" to s.orderSn))
                            }
                        }
                        "received_by_user", "received_by_sys", "complete" -> {
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                        }
                        "complete_un_shipped",
                        "closed",
                        "canceled_by_sys",
                        "canceled_by_user" -> {
                            // Closed and canceled orders hide earnings and use the neutral "付款金额"
                            // pay title.
                            viewHolder.getView<TextView>(R.id.tv_status).isSelected = true
                            viewHolder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_payTitle).text = "付款金额"
                            viewHolder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            viewHolder.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            viewHolder.getView<View>(R.id.line).visibility = View.GONE
                        }
                    }
                    // A new nested adapter is built on every bind, over this order's goods list.
                    viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_order_store_goods, s.goodsList) {
                        override fun bindViewHolder(helper: _ViewHolder, position: Int, goods: OrderListEntity.Goods) {
                            helper.getView<ImageView>(R.id.iv_image).apply {
                                Glide.with(this).load(goods.thumbImgUrl).into(this)
                            }
                            helper.getView<TextView>(R.id.tv_name).text = goods.goodsNameSale
                            helper.getView<TextView>(R.id.tv_attr).text = goods.specName
                            helper.getView<TextView>(R.id.tv_count).text = "x${goods.specQty}"
                            helper.getView<TextView>(R.id.tv_date).text = goods.expiryDate
                            helper.rootView.setOnClickListener {
                                // Request code 22 opens the order detail. onActivityResult checks
                                // only the result code, so any RESULT_OK return reloads this tab.
                                startActivityForResult(AnkoInternals.createIntent(requireActivity(), OrderDetailForStoreActivity::class.java, arrayOf("EXTRA-ID" to s.orderSn)), 22)
                            }
                        }
                    }
                }
            }
            requireView().recyclerView.adapter = adapter
        }

        /**
         * Loading waits until the tab is first shown, so tabs the user never opens send no
         * request.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                // Reloads with the current keyword and tab filter, which picks up changes made on
                // the detail screen.
                refreshData()
            }
        }

        private fun refreshData() {
            // Maps the tab position to the status filter. For example, index 2 sends the keyword
            // with orderStatus "un_shipped", while index 0 sends only the keyword. An index
            // outside 0..4 sends no request.
            when (index) {
                0 -> loadData._refreshData(
                        "keywords" to keyword
                )
                1 -> loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "un_paid"
                )
                2 -> loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "un_shipped"
                )
                3 -> loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "un_received"
                )
                4 -> loadData._refreshData(
                        "keywords" to keyword,
                        "orderStatus" to "complete"
                )
            }
        }

    }

}
