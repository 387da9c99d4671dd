/*
 * Shows a store dashboard with sales, earnings and member totals, order-status badges and two
 * grids of shortcut tiles that open other screens. onViewCreated wires the click listeners, builds
 * the grids and creates two LoadData requests. It then registers for EventBus string events and
 * calls changeInfo itself so the header is filled before any event arrives. The sales request runs
 * each time the fragment is shown or the refresh area is tapped, and its listener writes the
 * result into the text views; the other request runs only on the share tap and hands its data to a
 * share dialog.
 */
package com.syrazo.nestle.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.entity.StoreSalesEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.formatBigDoubleValue
import com.syrazo.nestle.tools.formatBigIntValue
import com.syrazo.nestle.ui.goods.StoreGoodsActivity
import com.syrazo.nestle.ui.old.OldMoneyManagerActivity
import com.syrazo.nestle.ui.old.OrderAfterSaleForStoreActivity
import com.syrazo.nestle.ui.old.OrderListForStoreActivity
import com.syrazo.nestle.ui.order.AfterOrderListActivity
import com.syrazo.nestle.ui.order.OrderListActivity
import com.syrazo.nestle.ui.store.ClientManagerActivity
import com.syrazo.nestle.ui.store.MoneyManagerActivity
import com.syrazo.nestle.ui.store.SalesDetailActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.syrazo.nestle.ui.store.StoreManagerActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.internalStartActivity
import com.zhusx.kotlin.internalStartActivityForResult
import com.zhusx.kotlin.setOnSingleClickListener
import kotlinx.android.synthetic.main.fragment_main_store.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StoreFragment : BaseFragment() {

    /**
     * Assigned in initRequest; onClick, changeInfo and __onShowFragment read it, and any read
     * before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var salesData: LoadData<StoreSalesEntity>
    /**
     * Its listener's completion hook is empty, so its result is used only through the callback
     * passed in onClick for the share tap.
     */
    private lateinit var qrStoreData: LoadData<WxStoreEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? = inflater.inflate(R.layout.fragment_main_store, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initRequest()
        // Registering after initRequest matters: an event carrying the second key in changeInfo
        // calls salesData, which must already be set.
        EventBus.getDefault().register(this)
        // Calls the handler directly with the header-only key so the store name and history
        // section are set on first display.
        changeInfo("wx8i9243267343")
    }

    /**
     * 初始化api数据
     */
    private fun initRequest() {
        salesData = LoadData(Api.StoreSales, this)
        salesData._setOnLoadingListener(object : SimpleRequestListener<StoreSalesEntity>() {
            override fun onLoadStart(api: Api, request: HttpRequest) {
                // One full turn about the icon's own centre (pivot 0.5 of its width and height)
                // over 400 ms, started when loading begins; it runs once and does not wait for the
                // response.
                val rotateAnim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f).apply {
                    duration = 400
                }
                iv_refresh.startAnimation(rotateAnim)
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreSalesEntity>) {
                // When data is null, every figure keeps its previous text; amounts go through
                // formatBigDoubleValue and counts through formatBigIntValue.
                result.data?.let {
                    tv_totalEarnings.text = formatBigDoubleValue(it.allIncome)
                    tv_monthEarnings.text = formatBigDoubleValue(it.monthIncome)
                    tv_canEarnings.text = formatBigDoubleValue(it.canWithdrawAmount)
                    tv_totalSales.text = formatBigDoubleValue(it.allSaleAmount)
                    tv_monthSales.text = formatBigDoubleValue(it.monthSaleAmount)
                    tv_todaySales.text = formatBigDoubleValue(it.daySaleAmount)
                    tv_totalUser.text = formatBigIntValue(it.memberCount)
                    tv_todayUser.text = formatBigIntValue(it.dayMemberCount)
                    tv_monthUser.text = formatBigIntValue(it.monthMemberCount)
                    // Each badge follows one rule: zero hides it, any other value shows it, and
                    // values above 99 are capped as text, e.g. 7 shows "7" and 150 shows "99+". If
                    // the status object is null the badges keep their previous state.
                    it.countByOrderStatusVO?.run {
                        if (unPaid == 0) {
                            tv_unPayCount.visibility = View.GONE
                        } else {
                            tv_unPayCount.visibility = View.VISIBLE
                            tv_unPayCount.text = if (unPaid > 99) "99+" else unPaid.toString()
                        }
                        if (unShipped == 0) {
                            tv_unSendCount.visibility = View.GONE
                        } else {
                            tv_unSendCount.visibility = View.VISIBLE
                            tv_unSendCount.text = if (unShipped > 99) "99+" else unShipped.toString()
                        }
                        if (unReceived == 0) {
                            tv_unGetCount.visibility = View.GONE
                        } else {
                            tv_unGetCount.visibility = View.VISIBLE
                            tv_unGetCount.text = if (unReceived > 99) "99+" else unReceived.toString()
                        }
                        if (completed == 0) {
                            tv_completeCount.visibility = View.GONE
                        } else {
                            tv_completeCount.visibility = View.VISIBLE
                            tv_completeCount.text = if (completed > 99) "99+" else completed.toString()
                        }
                    }
                }
            }

            // Errors are ignored, so the dashboard keeps the last figures it showed.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreSalesEntity>, flag: Boolean, message: String) {}
        })
        qrStoreData = LoadData(Api.WxStoreQR, this)
        // The completion hook is left empty; the share dialog is opened by the callback in onClick
        // instead.
        qrStoreData._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this@StoreFragment) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {

            }
        })
    }

    /**
     * 初始化view
     */
    private fun initView() {
        // Every view here sends taps to this fragment's onClick, which dispatches by view id, so a
        // view added here needs a matching branch there.
        layout_refresh.setOnSingleClickListener(this)
        layout_sales.setOnSingleClickListener(this)
        layout_earnings.setOnSingleClickListener(this)
        layout_user.setOnSingleClickListener(this)
        iv_setting.setOnSingleClickListener(this)
        tv_share.setOnSingleClickListener(this)
        tv_goShop.setOnSingleClickListener(this)
        tv_unGet.setOnSingleClickListener(this)
        tv_unPay.setOnSingleClickListener(this)
        tv_unSend.setOnSingleClickListener(this)
        tv_complete.setOnSingleClickListener(this)
        tv_after.setOnSingleClickListener(this)
        tv_more.setOnSingleClickListener(this)
    }

    /**
     * 初始化显示数据
     */
    private fun initData() {
        // The list is a var because it is reassigned for the second grid. Tile ids run 1, 3, 4, 5,
        // 6, and the staff tile is added only for a main account, so that grid holds either four
        // or five tiles.
        var items: ArrayList<ItemClass> = arrayListOf(
            ItemClass(1, "微店商品", R.drawable.ic_store_tp_1, StoreGoodsActivity::class.java)
            , ItemClass(3, "佣金收益", R.drawable.ic_store_tp_3, MoneyManagerActivity::class.java)
            , ItemClass(4, "销售数据", R.drawable.ic_store_tp_4, SalesDetailActivity::class.java)
        )
        if (UserInfoManager.isStoreMainAccount())
            items.add(
                ItemClass(5, "员工管理", R.drawable.ic_store_tp_5, StaffManagerActivity::class.java)
            )
        items.add(ItemClass(6, "会员数据", R.drawable.ic_store_tp_6, ClientManagerActivity::class.java))
        // A tile whose class is null shows a toast instead of starting an activity.
        recyclerView.adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, items) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(s.res)
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.rootView.setOnSingleClickListener {
                    if (s.clazz == null) {
                        showCustomToast("规划中")
                    } else {
                        startActivity(Intent(requireActivity(), s.clazz))
                    }
                }
            }
        }
        // Reassigning gives the second grid a new list; the first adapter keeps the list it was
        // given, so it is not changed. Two entries here share id 2.
        items = arrayListOf(
            ItemClass(1, "微店订单", R.drawable.ic_store_tp_7, OrderListForStoreActivity::class.java)
            , ItemClass(2, "微店售后单", R.drawable.ic_store_tp_8, OrderAfterSaleForStoreActivity::class.java)
            , ItemClass(2, "收益", R.drawable.ic_store_tp_9, OldMoneyManagerActivity::class.java)
        )
        recyclerView3.adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, items) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(s.res)
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // All three entries here carry a class, so this grid starts the activity without
                // the null check used in the first grid.
                holder.rootView.setOnClickListener {
                    startActivity(Intent(requireActivity(), s.clazz))
                }
            }
        }
    }

    /**
     * Dispatches by view id; ids without a branch do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting -> {
                internalStartActivity(StoreManagerActivity::class.java)
            }
            R.id.layout_refresh -> {
                // Reruns the sales request; its listener then spins the refresh icon and rewrites
                // the figures.
                salesData._refreshData()
            }
            R.id.layout_sales -> {
                internalStartActivity(SalesDetailActivity::class.java)
            }
            R.id.layout_earnings -> {
                internalStartActivity(MoneyManagerActivity::class.java)
            }
            R.id.layout_user -> {
                internalStartActivity(ClientManagerActivity::class.java)
            }
            R.id.tv_share -> {
                // Loads the share data on demand, and the callback passes the result's data to the
                // share dialog.
                qrStoreData._refreshDataWithExtra {
                    DialogUtils.showShareStore(requireActivity(), it.data)
                }
            }
            R.id.tv_goShop -> {
                // The store is opened only from the confirm callback; cancelling does nothing.
                DialogUtils.showAlertDialog(requireActivity(), title = "提示"
                        , message = "即将打开微信小程序", btnCancelName = "取消", btnConfirmName = "确定") {
                    WXUtils.gotoStore(requireActivity())
                }
            }
            //待付款/待发货/待收货/已收货/售后
            R.id.tv_unPay -> internalStartActivityForResult(OrderListActivity::class.java
                    , 44, "ASDFASDFASF" to 1)
            // All four status entries, together with tv_more, open the same list with request code
            // 44 and an int extra under one key: 1 to 4 for unPay, unSend, unGet and complete in
            // that order, and 0 for tv_more.
            R.id.tv_unSend -> internalStartActivityForResult(OrderListActivity::class.java
                    , 44, "ASDFASDFASF" to 2)
            R.id.tv_unGet -> internalStartActivityForResult(OrderListActivity::class.java
                    , 44, "ASDFASDFASF" to 3)
            R.id.tv_complete -> internalStartActivityForResult(OrderListActivity::class.java
                    , 44, "ASDFASDFASF" to 4)
            // The after-sales list opens without expecting a result.
            R.id.tv_after -> internalStartActivity(AfterOrderListActivity::class.java)
            R.id.tv_more -> {
                internalStartActivityForResult(OrderListActivity::class.java
                        , 44, "ASDFASDFASF" to 0)
            }
        }
    }

    /**
     * 刷新界面
     */
    @Subscribe
    fun changeInfo(key: String) {
        // Only two keys are handled and any other string is ignored. The first only redraws the
        // header: the name is shopNickName, falling back to shopName when that is null, and the
        // history section shows only when isOldSystem is true. If there is no store, nothing
        // changes.
        if (key == "wx8i9243267343") {
            UserInfoManager.getStore()?.run {
                tv_name.text = shopNickName ?: shopName
                if (isOldSystem) {
                    layout_history.visibility = View.VISIBLE
                } else {
                    layout_history.visibility = View.GONE
                }
            }
        } else if (key == "12313113") {
            UserInfoManager.getStore()?.run {
                tv_name.text = shopNickName ?: shopName
                if (isOldSystem) {
                    layout_history.visibility = View.VISIBLE
                } else {
                    layout_history.visibility = View.GONE
                }
            }
            // Rebuilds both grids with new adapters so the staff tile follows the current account
            // type, then forces the sales request to run again.
            initData()
            salesData._reLoadData(true)
        }
    }

    /**
     * Runs on every show, the first one included, since isFirst is not checked.
     */
    override fun __onShowFragment(isFirst: Boolean) {
        salesData._refreshData()
    }

    /**
     * Pairs with the register call in onViewCreated, so each view lifetime registers once;
     * registering the same instance twice makes EventBus throw, and events would otherwise reach
     * views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
