/*
 * Shows the user's orders in five tabs, each an OrderFragment that loads its own paged order list
 * filtered by a status code and binds every order as a card with status-specific action buttons.
 * The activity's pager adapter creates a fragment per tab and stores the status filter and order
 * code in that fragment's arguments. Each fragment builds its adapter and then its two LoadData
 * requests in onViewCreated, one for listing orders and one for confirming receipt. Card buttons
 * launch other order screens for a result, and a RESULT_OK return or a matching EventBus string
 * reloads the tab with the same filter.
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
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsCommentActivity
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.toJsonString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Hosts the tab strip and ViewPager. It holds no order data itself, only the starting tab and the
 * filter values handed to each page.
 */
class AppOrderListActivity : BaseActivity() {

    /**
     * Zero-based tab selected when the screen opens, read from the launching intent in onCreate.
     */
    private var index: Int = 0
    /**
     * One slot per tab, filled by getItem with the fragment it last created for that position. The
     * size matches the five titles.
     */
    private val fragments = arrayOfNulls<OrderFragment>(5)
    /**
     * Order code filter copied into every page's arguments. A null value is stored as it is and
     * sent as the orderCode request parameter.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list2)
        // A missing extra yields 0, so the first tab ("全部", all orders) is shown by default.
        index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        initView()
    }

    private fun initView() {

        // Uses the single-argument FragmentPagerAdapter constructor with the activity's fragment
        // manager. That adapter keeps each page fragment it created in the manager, so getItem
        // runs only when no fragment exists yet for a position, and later visits reuse the
        // existing one.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            // Tab titles in display order are all, awaiting payment, awaiting shipment, awaiting
            // receipt and completed. Position i here must line up with the status code chosen for
            // position i in getItem.
            val titles = arrayListOf(
                "全部", "待付款", "待发货", "待收货", "已完成"
            )

            override fun getItem(position: Int): Fragment {

                // status and orderCode are stored in the fragment arguments, so recreated
                // instances keep them.
                fragments[position] = OrderFragment()
                // Maps tab position to the status filter sent to the server: 0→"0", 1→"20",
                // 2→"30", 3→"40", 4→"100". For example, the third tab (position 2, awaiting
                // shipment) requests orders with status "30".
                when(position) {
                    0->{
                        fragments[position]!!.status = "0"
                    }
                    1 -> {
                        fragments[position]!!.status = "20"
                    }

                    2 -> {
                        fragments[position]!!.status = "30"
                    }

                    3 -> {
                        fragments[position]!!.status = "40"
                    }

                    4 -> {
                        fragments[position]!!.status = "100"
                    }
                }
                // Assigning orderCode writes into the same arguments Bundle the status setter
                // created, so both values are kept together.
                fragments[position]!!.orderCode = keyword
                return fragments[position]!!
            }

            // The page count comes from the title list, so a new tab needs both a title here and a
            // matching branch in getItem.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // ViewPager clamps currentItem into the range 0 until getCount. An index such as 7
        // therefore opens the last tab, and a negative one opens the first.
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    /**
     * One tab's page: a pull-to-refresh list of orders for a single status filter. It is a nested
     * class rather than an inner class, so the system can recreate it through its no-argument
     * constructor. All per-tab values it needs are kept in its arguments.
     */
    class OrderFragment : BaseFragment() {

        /**
         * Backed by the "status" entry of the arguments Bundle instead of a field, and the setter
         * creates the Bundle on the first write. Reads return null until a value is set.
         */
        var status: String?
            get() = arguments?.getString("status")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("status", value)
            }
        /**
         * Uses the same storage scheme as status, under the "orderCode" key. Both values are read
         * again on every reload.
         */
        var orderCode: String?
            get() = arguments?.getString("orderCode")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("orderCode", value)
            }

        /**
         * Paged order-list request. It is created in initRequest, so it may be used only after
         * onViewCreated has run.
         */
        private lateinit var loadData: LoadData<OrderListEntity>
        /**
         * Order card adapter. initView must assign it before initRequest passes it to
         * SimpleListRequestListener, because reading an unassigned lateinit property throws.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>

        /**
         * Confirm-receipt request, sent from the "确认收货" button with the order's code under "code".
         * Its loading events go to InitRequestListener.
         */
        lateinit var takeData: LoadData<Void>

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView has to run before initRequest, because the list listener built there takes
            // the adapter.
            initView()
            initRequest()
            // The registration is undone in onDestroyView. The fragment therefore receives reload
            // events only while its view exists, and registering again after the view is recreated
            // works because unregister ran in between.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            takeData = LoadData(Api.AppOrderTake, this)
            takeData._setOnLoadingListener(InitRequestListener(this))

            // List results are handled by SimpleListRequestListener, which receives the refresh
            // layout, this request and the adapter together.
            loadData = LoadData(Api.AppOrderList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )
            // The same two parameters are passed again on every _refreshData call, so the filter
            // stays the same across reloads.
            loadData._setRequestParams(
                "status" to status,
                "orderCode" to orderCode
            )
            // Asks the layout to refresh with zero delay instead of loading directly, so the first
            // load runs through the same refresh path as a manual pull. The parameters set just
            // above are already in place when it runs.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh(0)
        }

        private fun initView() {

            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(
                R.layout.item_list_order2
            ) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: OrderListEntity.Item
                ) {

                    // The payment method label appears only for payment types "1" and "2", and
                    // only when a name is present. Any other type, or an empty name, hides it, and
                    // each branch sets visibility explicitly because holders are reused.
                    if (s.paymentType == "1" || s.paymentType == "2") {
                        if (s.paymentTypeName.isNullOrEmpty()) {
                            holder.getView<TextView>(R.id.tv_payWays).visibility = View.GONE
                        } else {
                            holder.getView<TextView>(R.id.tv_payWays).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_payWays).text = s.paymentTypeName
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_payWays).visibility = View.GONE
                    }

                    //如果是套装订单
                    if(s.isPackage == "1"){
                        holder.getView<ImageView>(R.id.iv_type).visibility = View.VISIBLE
                    }else{
                        holder.getView<ImageView>(R.id.iv_type).visibility = View.GONE
                    }

                    holder.getView<TextView>(R.id.tv_shopName).text = s.shopName
                    // Order number is shown after the label "订单号：" (order number).
                    holder.getView<TextView>(R.id.tv_orderCode).text =
                        "订单号：${s.orderCode}"

                    // Every action area starts hidden on each bind. Holders are reused, so without
                    // this reset a card could keep the buttons of the order it showed before. The
                    // status branches below then turn on only what applies.
                    holder.getView<View>(R.id.layout_reject).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_left).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_left2).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_right).visibility = View.GONE
                    // Status codes and their labels are "10" closed, "20" awaiting payment, "21"
                    // awaiting voucher upload, "22" awaiting confirmation, "30" awaiting shipment,
                    // "40" awaiting receipt and "100" completed.
                    when (s.status) {
                        "10" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                        }
                        "20" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待支付"
                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "取消订单"
                            // Every screen launched from a card uses request code 33 and passes
                            // the order code under the same extra key. onActivityResult ignores
                            // the code and reloads on any RESULT_OK.
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@OrderFragment,
                                    OrderCancelActivity::class.java,
                                    33,
                                    arrayOf("JASJFSALFJSA" to s.orderCode)
                                )
                            }
                            holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_right).text = "立即支付"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@OrderFragment,
                                    OrderPayActivity::class.java,
                                    33,
                                    arrayOf("JASJFSALFJSA" to s.orderCode)
                                )
                            }
                        }
                        "21" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待上传"
                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "取消订单"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@OrderFragment,
                                    OrderCancelActivity::class.java,
                                    33,
                                    arrayOf("JASJFSALFJSA" to s.orderCode)
                                )
                            }
                            // Only payment type "1" gets the upload button here. Orders of other
                            // types in status "21" show just the cancel button.
                            if (s.paymentType == "1") {
                                holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_right).text = "上传凭证"
                                holder.getView<TextView>(R.id.tv_right).setOnClickListener {

                                    // Payer, remark and proof are packed into one object that the
                                    // upload screen receives under a second extra key, next to the
                                    // order code. The values come from the item captured when the
                                    // card was bound.
                                    val entity = OfflineSubmitEntity(s.payer, s.payRemark,s.proof)

                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment,
                                        OrderOfflineUploadActivity::class.java,
                                        33,
                                        arrayOf(
                                            "JASJFSALFJSA" to s.orderCode,
                                            "SFSAFAFS" to entity
                                        )
                                    )
                                }

                                // The rejection area appears only for type "1" orders that carry a
                                // non-empty rejection reason. In every other case it stays hidden
                                // by the reset above.
                                if(!s.offlineRejectionReason.isNullOrEmpty()){
                                    holder.getView<View>(R.id.layout_reject).visibility = View.VISIBLE
                                }
                            }
                        }
                        "22" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待确认"
                            // In status "22", cancelling is offered for every payment type except
                            // "2", and editing the voucher only for type "1". For example, type
                            // "3" gets cancel only, type "1" gets both, and type "2" gets no
                            // buttons.
                            if (s.paymentType != "2") {
                                holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_left).text = "取消订单"
                                holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment,
                                        OrderCancelActivity::class.java,
                                        33,
                                        arrayOf("JASJFSALFJSA" to s.orderCode)
                                    )
                                }
                            }
                            if (s.paymentType == "1") {
                                holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_right).text = "编辑凭证"
                                holder.getView<TextView>(R.id.tv_right).setOnClickListener {

                                    val entity = OfflineSubmitEntity(s.payer, s.payRemark,s.proof)

                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment,
                                        OrderOfflineUploadActivity::class.java,
                                        33,
                                        arrayOf(
                                            "JASJFSALFJSA" to s.orderCode,
                                            "SFSAFAFS" to entity
                                        )
                                    )
                                }
                            }

                        }
                        "30" -> {
                            // Orders awaiting shipment offer only an after-sales request.
                            holder.getView<TextView>(R.id.tv_status).text = "待发货"
                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "申请售后"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@OrderFragment,
                                    AppAfterRequestActivity::class.java,
                                    33,
                                    arrayOf("JASJFSALFJSA" to s.orderCode)
                                )
                            }
                        }
                        "40" -> {
                            // Orders awaiting receipt offer logistics on the left and confirm
                            // receipt on the right.
                            holder.getView<TextView>(R.id.tv_status).text = "待收货"
                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "查看物流"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@OrderFragment,
                                    AppOrderLogisticsActivity::class.java,
                                    33,
                                    arrayOf("JASJFSALFJSA" to s.orderCode)
                                )
                            }
                            holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_right).text = "确认收货"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                // The request is sent from the dialog's callback rather than
                                // directly on the click, behind the prompt "确定收到商品？" (goods
                                // received?). It sends the order code under "code".
                                DialogUtils.showAlertDialog2(
                                    requireActivity(),
                                    "确定收到商品？",
                                    callback = {
                                        takeData._refreshData("code" to s.orderCode)
                                    }
                                )
                            }
                        }
                        "100" -> {
                            // Completed orders show logistics on the left. The comment button's
                            // listener passes the goods list as a JSON string under the second
                            // extra key.
                            holder.getView<TextView>(R.id.tv_status).text = "已完成"
                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "查看物流"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@OrderFragment,
                                    AppOrderLogisticsActivity::class.java,
                                    33,
                                    arrayOf("JASJFSALFJSA" to s.orderCode)
                                )
                            }
                            holder.getView<TextView>(R.id.tv_right).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_right).text = "订单评价"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                Intents.internalStartActivity(
                                    this@OrderFragment,
                                    GoodsCommentActivity::class.java,
                                    arrayOf(
                                        "JASJFSALFJSA" to s.orderCode,
                                        "SFSAFAFS" to s.detailList.toJsonString()
                                    )
                                )
                            }
                        }

                    }

                    // When placeOrder is "1", the tv_createStore label is shown. If the current
                    // store's shopType is also "2", six further views are hidden. When getStore
                    // returns null, ?. yields null, which is not "2", so those six views are left
                    // as they are.
                    if (s.placeOrder == "1") {
                        if (UserInfoManager.getStore()?.shopType == "2") {
                            holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<View>(R.id.tv_pay).visibility = View.GONE
                            holder.getView<View>(R.id.tv_take).visibility = View.GONE
                            holder.getView<View>(R.id.tv_after).visibility = View.GONE
                            holder.getView<View>(R.id.tv_upload).visibility = View.GONE
                            holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                        }
                        holder.getView<TextView>(R.id.tv_createStore).visibility = View.VISIBLE
                    } else {
                        holder.getView<TextView>(R.id.tv_createStore).visibility = View.GONE
                    }


                    holder.getView<TextView>(R.id.tv_date).text = s.createTime


                    // While this flag is set, every amount on the card is masked as "¥***",
                    // including the discount amounts and goods prices below.
                    if (UserInfoManager.isChildStoreNoBuyPermission) {
                        holder.getView<TextView>(R.id.tv_orderAmount).text = "¥***"
                    } else {
                        holder.getView<TextView>(R.id.tv_orderAmount).text =
                            s.paymentMoney.formatRMBPrice(12, 12)
                    }

                    // The discount area appears only when the list has at least one entry. Null
                    // and empty lists both hide it.
                    if (!s.discountList.isNullOrEmpty()) {
                        holder.getView<View>(R.id.layout_discount).visibility = View.VISIBLE

                        // A new nested adapter is created on every bind. Its parameter s shadows
                        // the outer order item, so inside it s is the discount.
                        holder.getView<RecyclerView>(R.id.recyclerViewTag).adapter =
                            object : _BaseRecyclerAdapter<OrderListEntity.Discount>(
                                R.layout.item_list_order_discount,
                                s.discountList
                            ) {
                                override fun bindViewHolder(
                                    holder: _ViewHolder,
                                    position: Int,
                                    s: OrderListEntity.Discount
                                ) {
                                    holder.getView<TextView>(R.id.tv_name).text = s.actDesc

                                    if (UserInfoManager.isChildStoreNoBuyPermission) {
                                        holder.getView<TextView>(R.id.tv_discount).text = "-¥***"
                                    } else {
                                        holder.getView<TextView>(R.id.tv_discount).text =
                                            "-¥" + s.discountMoney
                                    }

                                    // A null type is mapped to "", so it matches neither branch.
                                    // Type "1" uses the coupon tag icon, while "2" and "3" share
                                    // the other icon.
                                    when (s.type ?: "") {
                                        "1" -> holder.getView<ImageView>(R.id.iv_tag)
                                            .setImageResource(R.drawable.ic_goods_coupon_tag)
                                        "2", "3" -> holder.getView<ImageView>(R.id.iv_tag)
                                            .setImageResource(R.drawable.ic_goods_s_2)
                                    }
                                }
                            }


                    } else {
                        holder.getView<View>(R.id.layout_discount).visibility = View.GONE

                    }

                    // Builds the goods rows of the order. The parameter is named s2 so that s
                    // still refers to the order, whose code the row click needs.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<OrderListEntity.Goods>(
                            R.layout.item_list_order_goods3,
                            s.detailList
                        ) {
                            override fun bindViewHolder(
                                holder: _ViewHolder,
                                position: Int,
                                s2: OrderListEntity.Goods
                            ) {
                                // Only the first image is loaded. The string is split on commas if
                                // it has any, otherwise on semicolons, otherwise taken whole. For
                                // "a.jpg,b.jpg" this gives "a.jpg", and for "a;b,c" commas win,
                                // giving "a;b". A null string leaves a null model, which Glide
                                // shows as the gray fallback, and loading and errors also show
                                // gray.
                                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(
                                        s2.goodsImages?.let {
                                            when {
                                                it.contains(",") -> it.split(",")
                                                it.contains(";") -> it.split(";")
                                                else -> arrayListOf(it)
                                            }
                                        }?.firstOrNull()?.let { img -> refererUrl(img) }
                                    )
                                    .apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(8.dp())
                                            )
                                        ).error(R.color.bg_gray).placeholder(R.color.bg_gray)
                                            .fallback(R.color.bg_gray)
                                    )
                                    .into(holder.getView<ImageView>(R.id.iv_image))

                                holder.getView<TextView>(R.id.tv_name).text = s2.goodsName

                                if (UserInfoManager.isChildStoreNoBuyPermission) {
                                    holder.getView<TextView>(R.id.tv_market).text = "¥***"
                                } else {
                                    holder.getView<TextView>(R.id.tv_market).text = "¥" + s2.price
                                }

                                holder.getView<TextView>(R.id.tv_attr).text = s2.attrNames
                                // The bought quantity is shown after "×".
                                holder.getView<TextView>(R.id.tv_count).text = "×" + s2.buyCount

                                // Tapping a goods row opens the same order detail screen as
                                // tapping the card, keyed by the order's code rather than by the
                                // goods item.
                                holder.rootView.setOnClickListener {
                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment,
                                        AppOrderDetailActivity::class.java,
                                        33,
                                        arrayOf("JASJFSALFJSA" to s.orderCode)
                                    )
                                }
                            }
                        }

                    // A tap on the whole card opens order detail for a result, so returning with
                    // RESULT_OK reloads the list.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            AppOrderDetailActivity::class.java,
                            33,
                            arrayOf("JASJFSALFJSA" to s.orderCode)
                        )
                    }
                }

                // Supplied to the base adapter as its layout for an empty list.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }


            // The adapter is installed before any data arrives, and the list listener fills it
            // later.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        //收到对应的事件时重新加载列表
        @Subscribe
        fun changeStoreInfo(info: String) {
            // Reloads only for this one event value, and all other strings posted on the bus are
            // ignored. Every OrderFragment with a live view is registered, so one post reloads
            // each such tab with its own filter.
            if (info == "139658465321") {
                loadData._refreshData(
                    "status" to status,
                    "orderCode" to orderCode
                )
            }
        }

        /**
         * Pairs with the registration in onViewCreated, so a fragment without a view receives no
         * reload events.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            EventBus.getDefault().unregister(this)
        }

        /**
         * Any request code is accepted. A successful return from the cancel, pay, upload,
         * after-sales, logistics or detail screens therefore reloads this tab with its stored
         * filter, while other result codes leave the list unchanged.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) loadData._refreshData(
                "status" to status,
                "orderCode" to orderCode
            )
        }
    }
}
