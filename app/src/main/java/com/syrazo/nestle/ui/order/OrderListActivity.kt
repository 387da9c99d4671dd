/*
 * Shows the user's orders in five swipeable tabs, each a list filtered by a fixed status code. The
 * activity builds a ViewPager whose adapter creates one OrderFragment per tab and stores the
 * status filter and order-code filter in that fragment's arguments. Each fragment loads its page
 * through LoadData(Api.OrderList), binds order cards that branch on the item's status, and can
 * send a cancel request through a second LoadData(Api.OrderCancel). The list reloads after a
 * successful cancel, after a child screen returns RESULT_OK, and when a specific String event
 * arrives on the default EventBus. Inside the fragment, the adapter must exist before the list
 * request's listener is created.
 */
package com.syrazo.nestle.ui.order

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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsSourceActivity
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.setTextBold
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Hosts the tab strip and pager, and picks the starting tab from the launching intent.
 */
class OrderListActivity : BaseActivity() {

    /**
     * Holds the fragment getItem created for each position (0..4), so a slot stays null until the
     * pager asks for that page.
     */
    private val fragments: Array<OrderFragment?> = arrayOfNulls<OrderFragment?>(5)
    private var index: Int = 0

    /**
     * Its value at page-creation time is copied into each page's orderCode filter, so later
     * changes do not reach pages already built.
     */
    private var keyword: String? = null

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.activity_order_list)
        // The int extra selects the first tab to show; a missing intent or missing extra gives 0,
        // the first tab.
        index = getIntent()?.getIntExtra("ASDFASDFASF", 0) ?: 0
        initView()
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only for a position whose fragment is not already
        // held by the fragment manager, so the status is set once per fragment, before it is
        // added.
        findViewById<ViewPager>(R.id.viewPager).setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            // The list size fixes the page count at five, and its order must match the
            // position-to-status mapping in getItem below.
            private val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")
            override fun getItem(position: Int): Fragment {
                fragments[position] = OrderFragment()
                // Maps a tab position to the status code sent to the server; for example position
                // 2 yields "30", which is the same code the card binder shows for that state.
                when (position) {
                    0 -> fragments[position]!!.status = "0"
                    1 -> fragments[position]!!.status = "20"
                    2 -> fragments[position]!!.status = "30"
                    3 -> fragments[position]!!.status = "40"
                    4 -> fragments[position]!!.status = "100"
                }
                fragments[position]!!.orderCode = keyword
                return fragments[position]!!
            }

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int) = titles[position]
        })
        // Tab labels come from getPageTitle, so the tabs follow the titles list.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Runs after the adapter and tabs are attached, so both the pager and the tab strip open
        // on the requested tab.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index)
    }

    /**
     * One tab's order list: it loads orders for its status and orderCode arguments, binds each
     * order card, and handles cancel, share, after-sales, source and detail actions.
     */
    class OrderFragment : com.syrazo.nestle.base.BaseFragment() {

        /**
         * Sends the cancel request; its listener reloads this list once the request completes.
         */
        lateinit var cancelData: LoadData<Void>
        private lateinit var loadData: LoadData<OrderListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        /**
         * Stored in the arguments Bundle rather than a field, so the value survives when the
         * framework recreates the fragment; the setter creates the Bundle if none exists yet.
         */
        var status: String?
            get() = arguments?.getString("status")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("status", value)
            }
        /**
         * Same argument-backed pattern as status; a null value is stored as is and later sent with
         * the list request.
         */
        var orderCode: String?
            get() = arguments?.getString("orderCode")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("orderCode", value)
            }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        /**
         * initView must run before initRequest, because initRequest hands the lateinit adapter to
         * the list listener and would throw if it were not yet assigned.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
            // Registration here is paired with unregistering in onDestroyView, so events only
            // reach a fragment that has a view.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            cancelData = LoadData(Api.OrderCancel, this)
            // After any completed cancel call, __onComplete reloads the current list so the
            // cancelled order's new state appears.
            cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    refreshData()
                }
            })
            loadData = LoadData(Api.OrderList, this)
            val smartRefreshLayout: SmartRefreshLayout = requireView().findViewById(R.id.smartRefreshLayout)
            // The listener links the refresh layout, the request and the adapter, so loaded pages
            // can feed the adapter and the refresh state.
            loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
            // Starts the first load with this tab's filters as soon as the view exists.
            refreshData()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order) {

                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderListEntity.Item) {
                    // Only orderType "2" shows the type badge; every other value, including null,
                    // hides it.
                    if (item.orderType == "2") {
                        holder.getView<View>(R.id.iv_type).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.iv_type).visibility = View.GONE
                    }
                    holder.getView<TextView>(R.id.tv_orderCode).text = "订单号：" + item.orderCode
                    // Each branch sets the status label and which buttons show. "20" shows cancel
                    // and the amount due from finalTotal, and "23" uses finalTotal with no cancel.
                    // "10", "30", "40" and "100" use paymentMoney, and only "30", "40" and "100"
                    // show the source button.
                    when (item.status) {
                        "10" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                            holder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_payTitle).text = "实付金额："
                            holder.getView<TextView>(R.id.tv_orderAmount).text =
                                formatRMBPrice(item.paymentMoney, 12, 12)
                        }
                        "20" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待付款"
                            holder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_payTitle).text = "应付金额："
                            holder.getView<TextView>(R.id.tv_orderAmount).text =
                                formatRMBPrice(item.finalTotal, 12, 12)
                        }
                        "23" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待会员确认"
                            holder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_payTitle).text = "应付金额："
                            holder.getView<TextView>(R.id.tv_orderAmount).text =
                                formatRMBPrice(item.finalTotal, 12, 12)
                        }
                        "30" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待发货"
                            holder.getView<TextView>(R.id.tv_source).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_payTitle).text = "实付金额："
                            holder.getView<TextView>(R.id.tv_orderAmount).text =
                                formatRMBPrice(item.paymentMoney, 12, 12)
                        }
                        "40" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待收货"
                            holder.getView<TextView>(R.id.tv_source).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_payTitle).text = "实付金额："
                            holder.getView<TextView>(R.id.tv_orderAmount).text =
                                formatRMBPrice(item.paymentMoney, 12, 12)
                        }
                        "100" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已完成"
                            holder.getView<TextView>(R.id.tv_source).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_payTitle).text = "实付金额："
                            holder.getView<TextView>(R.id.tv_orderAmount).text =
                                formatRMBPrice(item.paymentMoney, 12, 12)
                        }
                        else -> {
                            holder.getView<TextView>(R.id.tv_status).text = ""
                            holder.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                        }
                    }
                    // Comparing with true treats a null flag as false, so the after-sales button
                    // is hidden unless the flag is set.
                    if (item.isShowASBtn == true) {
                        holder.getView<TextView>(R.id.tv_after).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_after).setOnClickListener {
                            // Request code 11; a RESULT_OK return triggers a reload in
                            // onActivityResult.
                            Intents.internalStartActivityForResult(this@OrderFragment, AfterRequestActivity::class.java
                                , 11
                                , arrayOf("JASJFSALFJSA" to item.orderCode))
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_after).visibility = View.GONE
                    }

                    if (item.isShowShareBtn == "1") {
                        holder.getView<TextView>(R.id.tv_share).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_share).setOnClickListener {
                            // Takes the first image of the first goods line. With "a.jpg,b.jpg" it
                            // gets "a.jpg", and with "a.jpg;b.jpg" it also gets "a.jpg". Commas
                            // are checked first, so "a;b,c" gives "a;b". It is null when there are
                            // no goods or no images.
                            val path = item.detailList?.getOrNull(0)?.goodsImages?.let { images ->
                                (if (images.contains(",")) {
                                    images.split(",")
                                } else if (images.contains(";")) {
                                    images.split(";")
                                } else {
                                    arrayListOf(images)
                                }).firstOrNull()
                            }
                            WXUtils.shareOrder(requireActivity(), item.shopId,
                                item.employeeId, item.orderCode, item.finalTotal, path)
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_share).visibility = View.GONE
                    }

                    // The listener is attached on every bind, but the button is only visible for
                    // status "20".
                    holder.getView<TextView>(R.id.tv_cancel).setOnClickListener {
                        DialogUtils.showAlertDialog(requireActivity(), R.drawable.ic_dialog_status_warn,
                            "提示", "确认取消该订单吗？", 0, false, "取消", "确定") {
                            // Runs from the dialog callback and sends the order code with a fixed
                            // cancel reason; the list refresh follows from cancelData's listener.
                            cancelData._refreshData("orderCode" to item.orderCode
                                , "cancelReason" to "APP取消订单")
                        }
                    }
                    holder.getView<TextView>(R.id.tv_source).setOnClickListener {
                        // Uses the first goods line's batch number and quantity; with no goods
                        // lines the tap does nothing.
                        val g = item.detailList?.getOrNull(0)
                        if (g != null) {
                            Intents.internalStartActivity(
                                this@OrderFragment, GoodsSourceActivity::class.java,
                                arrayOf("JASJFSALFJSA" to g.batchSn, "ASDFASDFASF" to g.quantity)
                            )
                        }
                    }
                    holder.getView<TextView>(R.id.tv_date).text = item.createTime
                    // A null or empty discount list hides the whole discount block, so no adapter
                    // is attached in that case.
                    if (item.discountList.isNullOrEmpty()) {
                        holder.getView<View>(R.id.layout_discount).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_discount).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.recyclerViewTag).setAdapter(
                            object : _BaseRecyclerAdapter<OrderListEntity.Discount>(
                                R.layout.item_list_order_discount, item.discountList
                            ) {
                                override fun bindViewHolder(
                                    holder: _ViewHolder, position: Int, g: OrderListEntity.Discount
                                ) {
                                    holder.getView<TextView>(R.id.tv_name).text = g.actDesc
                                    // The discount amount is shown as the raw value after "-¥",
                                    // without formatRMBPrice.
                                    holder.getView<TextView>(R.id.tv_discount).text =
                                        "-¥" + g.discountMoney
                                }
                            })
                    }

                    // Each bind attaches a new goods adapter for this order's detailList, so the
                    // nested list always matches the bound item.
                    holder.getView<RecyclerView>(R.id.recyclerView).setAdapter(
                        object : _BaseRecyclerAdapter<OrderListEntity.Goods>(
                            R.layout.item_list_order_goods, item.detailList
                        ) {

                            override fun bindViewHolder(
                                holder: _ViewHolder, position: Int, g: OrderListEntity.Goods
                            ) {
                                // Loads only the first image, split the same way as the share
                                // path. The gray rounded drawable is shown while loading, on
                                // error, and when the image string is null.
                                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(g.goodsImages?.let { images ->
                                        (if (images.contains(",")) {
                                            images.split(",")
                                        } else if (images.contains(";")) {
                                            images.split(";")
                                        } else {
                                            arrayListOf(images)
                                        }).firstOrNull()?.refererUrl()
                                    })
                                    .apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(8.dp),
                                            )
                                        )
                                            .error(R.drawable.round_gray_8_bg)
                                            .placeholder(R.drawable.round_gray_8_bg)
                                            .fallback(R.drawable.round_gray_8_bg)
                                    )
                                    .into(holder.getView<ImageView>(R.id.iv_image))
                                holder.getView<TextView>(R.id.tv_name).text = g.goodsName
                                holder.getView<TextView>(R.id.tv_name).setTextBold(false)
                                holder.getView<TextView>(R.id.tv_market).text = "¥" + g.priceRetail
                                // Goods of type "2" show no attribute text. Clearing the field
                                // explicitly stops a recycled row from showing another item's
                                // attributes.
                                if (g.goodsType == "2") {
                                    holder.getView<TextView>(R.id.tv_attr).text = ""
                                } else {
                                    holder.getView<TextView>(R.id.tv_attr).text = g.attrNames
                                }
                                holder.getView<TextView>(R.id.tv_count).text = "×" + g.buyCount

                                // A tap on a goods row opens the same order detail as a tap on the
                                // card, so the nested list does not take the tap without effect.
                                holder.rootView.setOnClickListener {
                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment, OrderDetailActivity::class.java, 22,
                                        arrayOf("JASJFSALFJSA" to item.orderCode)
                                    )
                                }
                            }
                        }
                    )

                    // Request code 22 opens the order detail; a RESULT_OK return reloads the list.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment, OrderDetailActivity::class.java, 22,
                            arrayOf("JASJFSALFJSA" to item.orderCode)
                        )
                    }
                }

                // Supplies the layout resource the adapter uses for its empty state.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        }

        @Subscribe
        fun changeStoreInfo(info: String) {
            // Reacts only to this exact string; any other String posted to the default bus is
            // ignored.
            if (info == "139658465321") {
                refreshData()
            }
        }

        /**
         * Reloads from the first page with the current argument values, so a changed status or
         * orderCode takes effect on the next call.
         */
        fun refreshData() {
            loadData._refreshData(
                "status" to status,
                "orderCode" to orderCode
            )
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Any child result of RESULT_OK reloads the list, whatever the request code, so both
            // the after-sales (11) and detail (22) screens refresh it.
            if (resultCode == Activity.RESULT_OK) refreshData()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Unregisters so the bus holds no reference to a fragment whose view is gone; the next
            // onViewCreated registers it again.
            EventBus.getDefault().unregister(this)
        }

    }
}
