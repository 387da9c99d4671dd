/*
 * Shows a tabbed list of orders in which each of five pager pages fetches the order list filtered
 * by a status chosen from its page index, and a search box hands its keyword to the visible page.
 * Each page binds an order row according to its orderStatus string, showing actions such as pay,
 * cancel, confirm receipt, logistics, comment or upload voucher. Confirm and cancel requests
 * reload the list when they complete. After each refresh load, a one-second Handler loop counts
 * down the payment deadline of unpaid and unconfirmed orders and reloads once a deadline has
 * passed. EventBus string messages and RESULT_OK results also reload; the fragment registers with
 * EventBus in onViewCreated and unregisters, stopping the countdown, in onDestroyView.
 */
package com.belravex.store.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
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
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.widget.dialog.PayDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Dates
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_order_list.*
import kotlinx.android.synthetic.main.fragment_order.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 订单列表
 */
class OrderListForPlatformActivity : BaseActivity() {

    /**
     * One slot per tab, indexed by pager position; a slot stays null until the pager creates or
     * restores that page.
     */
    private var fragments = arrayOfNulls<OrderListFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        // The "FDSAF" extra picks the tab to open; a missing intent or extra gives 0, the
        // unfiltered tab.
        initView(intent?.getIntExtra("FDSAF",0)?:0)
    }

    private fun initView(index:Int) {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The five titles also fix the page count, and each position maps to a status filter
            // in OrderListFragment.refreshData (0 all, 1 un_paid, 2 un_shipped, 3 un_received, 4
            // complete).
            private val titles = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")
            override fun getItem(position: Int): Fragment {
                // A slot is filled when the pager creates or restores the page. The search
                // listener reads the current page's slot from this array.
                fragments[position] = OrderListFragment()
                fragments[position]!!.index = position
                return fragments[position]!!
            }

            // After recreation the FragmentManager hands back the existing fragment without
            // calling getItem, so this records that instance in the fresh array and sets its index
            // again; otherwise the slot for a restored page would stay null.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as OrderListFragment
                fragment.index = position
                fragments[position] = fragment
                return fragment
            }

            override fun getPageTitle(position: Int) = titles[position]

            override fun getCount() = titles.size
        }
        tabLayout.setupWithViewPager(viewPager)
        // Set after setupWithViewPager so the tab strip follows the chosen page.
        viewPager.currentItem = index
        // Only the IME search action is handled, and returning false leaves the event unconsumed.
        // The keyword goes to the visible page only; other pages keep their own keyword until
        // searched.
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts._hideInputMethod(this.edit_search)
                fragments[viewPager.currentItem]!!.search(this.edit_search.text.toString())
            }
            false
        }
    }

    //--------------订单列表-----------------------------------------------------------------------
    
    class OrderListFragment : BaseFragment() {
        /**
         * Kept in the arguments Bundle so a fragment recreated from saved state still knows its
         * tab; the setter creates the Bundle when none exists, and the getter falls back to 0.
         */
        var index: Int
            get() = arguments?.getInt("index") ?: 0
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putInt("index", value)
            }
        /**
         * Sent as the "keywords" parameter; null means no text filter.
         */
        private var keyword: String? = null
        lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        private lateinit var loadData: LoadData<OrderListEntity>
        /**
         * Confirm-receipt request; cancelData below cancels an order. Both reload the current tab
         * when done.
         */
        lateinit var takeData: LoadData<Void>
        lateinit var cancelData: LoadData<Void>
        var payDialog: PayDialog? = null
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_order, container, false)

        /**
         * initView must run before initRequest because the list listener is built with the
         * adapter, a lateinit that initView assigns.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            loadData = LoadData(Api.OrderList, this)
            val layout = view!!.smartRefreshLayout
            // The listener is bound to the refresh layout, this loadData and the adapter. On a
            // refresh load, any pending countdown is removed before one is posted, so only one
            // loop runs per fragment.
            loadData._setOnLoadingListener(object : SimpleListRequestListener<OrderListEntity>(layout, loadData, adapter) {
                override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<OrderListEntity>) {
                    super.onLoadComplete(api, request, result)
                    if (request.isRefresh) {
                        handler.removeCallbacks(run)
                        handler.postDelayed(run, 1_000)
                    }
                }
            })
            takeData = LoadData(Api.OrderConfirm, this)
            // Shows the server's message, then reloads the current tab so the order moves to its
            // new status.
            takeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    refreshData()
                }
            })
            cancelData = LoadData(Api.OrderCancel, this)
            cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    refreshData()
                }
            })
        }

        /**
         * An empty string clears the filter: search("") sets keyword to null and reloads without a
         * keyword.
         */
        fun search(text: String) {
            keyword = if (text.isEmpty()) null else text
            refreshData()
        }

        private fun initView() {
            // The dialog belongs to this fragment; its orderSn is read later in changeStoreInfo to
            // open the payment result.
            payDialog = PayDialog(activity!!)
            // Rows are recycled, so each status branch sets the visibility of every action view
            // again; a button shown for one order would otherwise stay on a row reused for another
            // status.
            adapter = object : BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order) {
                @SuppressLint("SetTextI18n")
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_status).text = item.orderStatusDisplayName
                    holder.getView<TextView>(R.id.tv_payPrice).text = "¥" + item.payAmount
                    // A tradeMode outside "0".."3", or null, clears the label.
                    when (item.tradeMode ?: "") {
                        "0" -> holder.getView<TextView>(R.id.tv_tradeMode).text = "一般贸易"
                        "1" -> holder.getView<TextView>(R.id.tv_tradeMode).text = "保税贸易"
                        "2" -> holder.getView<TextView>(R.id.tv_tradeMode).text = "保税直购"
                        "3" -> holder.getView<TextView>(R.id.tv_tradeMode).text = "快件直邮"
                        else -> holder.getView<TextView>(R.id.tv_tradeMode).text = ""
                    }
                    // Closed, cancelled and complete_un_shipped orders mark tv_status as selected
                    // and hide the payment block, divider and both buttons.
                    when (item.orderStatus ?: "") {
                        "complete_un_shipped",
                        "closed",
                        "canceled_by_user",
                        "canceled_by_sys" -> {
                            holder.getView<TextView>(R.id.tv_status).isSelected = true
                            holder.getView<View>(R.id.layout_pay).visibility = View.GONE
                            holder.getView<View>(R.id.line1).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_left).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_right).visibility = View.GONE
                        }
                        "complete",
                        "received_by_user",
                        "received_by_sys" -> {
                            // Completed or received orders get a right-hand comment button that
                            // opens OrderCommentActivity with request code 22, passing orderSn and
                            // the goods list as JSON; RESULT_OK comes back through
                            // onActivityResult.
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<View>(R.id.layout_pay).visibility = View.GONE
                            holder.getView<View>(R.id.line1).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_right).text = "评价"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                startActivityForResult<OrderCommentActivity>(22, "EXTRA-ID" to item.orderSn, "data" to Gson().toJson(item.goodsList))
                            }
                        }
                        "un_received" -> {
                            // Orders awaiting receipt offer logistics on the left and, after a
                            // confirmation dialog, a receipt confirmation sent through takeData
                            // with the order's orderSn.
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<View>(R.id.layout_pay).visibility = View.GONE
                            holder.getView<View>(R.id.line1).visibility = View.VISIBLE


                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "查看物流"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                startActivity<LogisticsActivity>("EXTRA-ID" to item.orderSn)
                            }

                            holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_right).text = "确认收货"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                requireActivity().alert {
                                    message = "确认收货么"
                                    positiveButton(android.R.string.ok) {
                                        takeData._refreshData("orderSn" to item.orderSn)
                                    }
                                    negativeButton(android.R.string.cancel) {}
                                }.show()
                            }
                        }
                        "un_paid" -> {
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<View>(R.id.layout_pay).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line1).visibility = View.VISIBLE
                            // Prefers the label the countdown last wrote to pLastTime; before the
                            // first tick it is computed straight from expiryTime. When the
                            // deadline is unparseable or already passed, toLastDate gives null and
                            // the label is empty.
                            if (!item.pLastTime.isNullOrBlank()) {
                                holder.getView<TextView>(R.id.tv_date).text = item.pLastTime
                            } else {
                                holder.getView<TextView>(R.id.tv_date).text = item.expiryTime.toLastDate()
                            }

                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "取消订单"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                // The statistics event fires on the tap, before the user confirms
                                // or dismisses the dialog.
                                YOStatService.post(Key.CancelOrder)
                                requireActivity().alert {
                                    message = "确认取消订单么"
                                    positiveButton(android.R.string.ok) {
                                        cancelData._refreshData("orderSn" to item.orderSn)
                                    }
                                    negativeButton(android.R.string.cancel) {}
                                }.show()
                            }

                            holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_right).text = "立即支付"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                // The dialog gets the order number and amount; the payment outcome
                                // arrives as an EventBus message handled in changeStoreInfo.
                                payDialog?.showPay(item.orderSn, item.payAmount)
                            }
                        }
                        "un_confirm" -> {
                            // Same deadline label and cancel action as un_paid, but the right
                            // button opens UploadOfflinePayActivity with request code 22, passing
                            // orderSn and any voucher already uploaded.
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<View>(R.id.layout_pay).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line1).visibility = View.VISIBLE

                            if (!item.pLastTime.isNullOrBlank()) {
                                holder.getView<TextView>(R.id.tv_date).text = item.pLastTime
                            } else {
                                holder.getView<TextView>(R.id.tv_date).text = item.expiryTime.toLastDate()
                            }

                            holder.getView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_left).text = "取消订单"
                            holder.getView<TextView>(R.id.tv_left).setOnClickListener {
                                YOStatService.post(Key.CancelOrder)
                                requireActivity().alert {
                                    message = "确认取消订单么"
                                    positiveButton(android.R.string.ok) {
                                        cancelData._refreshData("orderSn" to item.orderSn)
                                    }
                                    negativeButton(android.R.string.cancel) {}
                                }.show()
                            }

                            holder.getView<TextView>(R.id.tv_right).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_right).text = "上传支付凭证"
                            holder.getView<TextView>(R.id.tv_right).setOnClickListener {
                                startActivityForResult<UploadOfflinePayActivity>(
                                    22,
                                    "EXTRA-ID" to item.orderSn,
                                    "value" to item.payVoucher
                                )
                            }
                        }
                        "distributed",
                        "un_shipped" -> {
                            // Distributed or unshipped orders show no actions and an unselected
                            // status.
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<View>(R.id.layout_pay).visibility = View.GONE
                            holder.getView<View>(R.id.line1).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_left).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_right).visibility = View.GONE
                        }
                        else -> {
                            // Any other status, including null, hides the divider, the payment
                            // block and both buttons.
                            holder.getView<View>(R.id.line1).visibility = View.GONE
                            holder.getView<View>(R.id.layout_pay).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_left).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_right).visibility = View.GONE
                        }
                    }


                    // A fresh goods adapter is built on every bind from this order's goodsList;
                    // tapping any goods row opens the order detail with request code 22.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_order_goods, item.goodsList) {
                            @SuppressLint("SetTextI18n")
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderListEntity.Goods) {
                                val view = holder.getView<ImageView>(R.id.iv_image)
                                Glide.with(view).load(goods.thumbImgUrl).into(view)
                                holder.getView<TextView>(R.id.tv_name).text = goods.goodsNameSale
                                holder.getView<TextView>(R.id.tv_attr).text = goods.specName
                                // Quantity is prefixed with "x", so a specQty of 2 shows "x2"; the
                                // price below gets a "¥" prefix.
                                holder.getView<TextView>(R.id.tv_count).text = "x" + goods.specQty
                                holder.getView<TextView>(R.id.tv_date).text = goods.expiryDate
                                holder.getView<TextView>(R.id.tv_price).text = "¥" + goods.finalPrice
                                holder.rootView.setOnClickListener {
                                    startActivityForResult<OrderDetailForPlatformActivity>(22, "EXTRA-ID" to item.orderSn)
                                }
                            }
                        }
                }
            }
            view!!.recyclerView.adapter = adapter
            // The countdown calls notifyItemChanged for each counting row every second; without an
            // animator those rebinds are not animated.
            view!!.recyclerView.itemAnimator = null
        }

        /**
         * The first load runs here rather than in onViewCreated, so it follows this hook's timing.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }


        /**
         * Any RESULT_OK reloads the tab, whatever the request code; the activities started from
         * rows all use 22.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }

        /**
         * Parses the string as "yyyy-MM-dd HH:mm:ss" and turns the whole seconds left into a
         * label, giving null when parsing fails or nothing is left. With hours left the seconds
         * are dropped: 3725 s gives hLong 1, mLong 2, sLong 5, so "1时02分". 125 s gives "02分05秒",
         * and 9 s gives "09秒". Integer division truncates, so 999 ms left gives 0 and null.
         */
        fun String?.toLastDate(): String? {
            val date = _Dates.toDate(this, "yyyy-MM-dd HH:mm:ss") ?: return null
            val time = date.time - System.currentTimeMillis()
            val totalTimer = time / 1000
            if (totalTimer <= 0) return null
            var h: String
            var m: String
            var s: String
            val hLong = totalTimer / 3600
            val mLong = totalTimer / 60 % 60
            val sLong = totalTimer % 60
            // Minutes and seconds are padded to two digits; hours are not.
            m = if (mLong > 9) {
                "$mLong"
            } else {
                "0$mLong"
            }
            s = if (sLong > 9) {
                "$sLong"
            } else {
                "0$sLong"
            }
            return if (hLong > 0) {
                h = hLong.toString() + "时"
                "$h$m" + "分"
            } else if (mLong > 0) {
                "$m" + "分" + "$s" + "秒"
            } else {
                "$s" + "秒"
            }
        }

        /**
         * Created with no looper argument, so it uses the looper of the thread that builds the
         * fragment.
         */
        var handler = Handler()
        /**
         * Each tick scans the loaded rows. Only un_paid and un_confirm rows count down: each
         * writes its new label into pLastTime and is redrawn. A row whose non-blank expiryTime no
         * longer yields a label marks the pass as finished.
         */
        private var run = object : Runnable {
            override fun run() {
                var isDownTimer = false
                var isFinish = false
                adapter.listData.forEachIndexed { index, item ->
                    if (item.orderStatus == "un_paid" || item.orderStatus == "un_confirm") {
                        isDownTimer = true
                        val s = item.expiryTime.toLastDate()
                        if (s != null) {
                            item.pLastTime = s
                        } else if (!item.expiryTime.isNullOrBlank()) {
                            isFinish = true
                        }
                        requireActivity().runOnUiThread {
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
                // A passed deadline reloads the list, and that refresh restarts the loop through
                // onLoadComplete. Otherwise the loop reschedules only while some row is counting;
                // with none it stops until the next refresh.
                if (isDownTimer) {
                    if (isFinish) {
                        refreshData()
                    } else {
                        handler.postDelayed(this, 1_000)
                    }
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Removing the runnable stops the loop from touching the adapter or calling
            // requireActivity after the view is gone. The unregister pairs with the register in
            // onViewCreated.
            handler.removeCallbacks(run)
            EventBus.getDefault().unregister(this)
        }

        /**
         * Every fragment with a live view receives the same String event. One value opens
         * PaySuccessActivity for the order held by this fragment's payDialog, if it has one, and
         * reloads. Another value only reloads, and any other string is ignored.
         */
        @Subscribe
        fun changeStoreInfo(info: String) {
            if (info == "2131321") {
                payDialog?.let {
                    if (it.orderSn != null) {
                        startActivity<PaySuccessActivity>("EXTRA-ID" to it.orderSn)
                        refreshData()
                    }
                }
            } else if (info == "12312") {
                refreshData()
            }
        }

        /**
         * Maps the tab index to a status filter and sends the current keyword, which may be null.
         * An index outside 0..4 sends no request.
         */
        fun refreshData() {
            when (index) {
                0 -> loadData._refreshData("keywords" to keyword)
                1 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_paid")
                2 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_shipped")
                3 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_received")
                4 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "complete")
            }
        }
    }

}
