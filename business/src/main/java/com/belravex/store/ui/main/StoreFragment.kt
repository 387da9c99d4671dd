/*
 * Runs the store tab, which shows the store's header, name, today's figures and a grid of
 * shortcuts to store screens. The grid depends on whether the user is a visitor and on their
 * member type. On view creation, initRequest builds two loaders and starts the store-info request,
 * then initView builds the grid adapter and the pull-to-refresh. A successful store-info load
 * caches the store in UserInfoManager, fills the header and grid, and then reloads today's
 * figures. Clicks on the header icons go to onClick. An EventBus string event redraws the header
 * from the cached store.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.store.TodayOrderEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.active.MarketingManagerActivity
import com.belravex.store.ui.goods.AKeyStoreActivity
import com.belravex.store.ui.goods.MaterialTabActivity
import com.belravex.store.ui.goods.StoreGoodsActivity
import com.belravex.store.ui.goods.TrainListActivity
import com.belravex.store.ui.goods.VStoreGoodsActivity
import com.belravex.store.ui.order.OrderAfterSaleForStoreActivity
import com.belravex.store.ui.order.OrderListForStoreActivity
import com.belravex.store.ui.store.ClientManagerActivity
import com.belravex.store.ui.store.EarningsActivity
import com.belravex.store.ui.store.StaffManagerActivity
import com.belravex.store.ui.store.StoreSettingActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.WxUtils
import com.belravex.store.widget.dialog.ShareStoreDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.widget.view._TextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class StoreFragment : BaseFragment() {

    /**
     * Created in initRequest, before initView, because the pull-to-refresh listener built in
     * initView calls it.
     */
    private lateinit var loadData: LoadData<VdianInfoEntity>
    /**
     * Loads today's sales, order and user counts; it is reloaded after each successful store-info
     * load, on every onResume and on every pull-to-refresh.
     */
    private lateinit var todayUserData: LoadData<TodayOrderEntity>
    /**
     * Assigned in initView; initData and initVisitor both replace its whole item list.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<Item>
    /**
     * Created on the first share tap by a non-visitor and reused for later taps.
     */
    private var shareStoreDialog: ShareStoreDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_store, container, false)
    }

    /**
     * initRequest must run before initView so that loadData exists when the refresh listener is
     * attached. The fragment is registered on EventBus only after both have run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRequest()
        initView()
        EventBus.getDefault().register(this@StoreFragment)
    }

    private fun initRequest() {
        todayUserData = LoadData(Api.VTodayInfo, this)
        todayUserData._setOnLoadingListener(object :
            SimpleRequestListener<TodayOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<TodayOrderEntity>) {
                // The amount string is parsed to a Double, and a value that does not parse falls
                // back to 0.0 before two-decimal formatting. So "abc" is shown with the same value
                // as "0".
                view!!.findViewById<TextView>(R.id.tv_todaySales).text = "¥${
                    _Doubles.toFormat2Decimals(result.data.paidAmount.toDoubleOrNull() ?: 0.0)
                }"
                view!!.findViewById<TextView>(R.id.tv_todayOrder).text = result.data.orderCount
                view!!.findViewById<TextView>(R.id.tv_todayUser).text = result.data.dayUpCount
            }
        })
        loadData = LoadData(Api.VInfo, this)
        loadData._setOnLoadingListener(object :
            SimpleRefreshRequestListener<VdianInfoEntity>(
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData
            ) {
            override fun __onComplete(
                request: HttpRequest?,
                result: IHttpResult<VdianInfoEntity>
            ) {
                // Only member type "2" is checked for verification; for every other type, or a
                // null user, execution goes straight on to fill the screen.
                if (UserInfoManager.getUser()?.shopMemberType == "2") {
                    // a store that has not passed verification only shows the error layout
                    if (UserInfoManager.getVStore()?.shopVO?.verifyStatus != "10") {
                        view!!.findViewById<LinearLayout>(R.id.layout_error).visibility =
                            View.VISIBLE
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
                            View.GONE
                        return
                    }
                }
                // Re-shows the settings icon on every successful load, because initData hides it
                // for member type "3" and a later load may bring a different type.
                view?.findViewById<ImageView>(R.id.iv_setting)!!.visibility = View.VISIBLE
                // Cached before initData so that changeStoreInfo can later redraw the header from
                // it. The early return above skips this step, leaving any earlier cached value in
                // place.
                UserInfoManager.store = result.data
                initData(result.data)
                // Today's figures are fetched only after the store info has loaded, so an
                // unverified type-"2" store never triggers this request from here.
                todayUserData._refreshData()
            }

            override fun onLoadError(
                api: Api?,
                request: HttpRequest,
                result: IHttpResult<VdianInfoEntity>?,
                isNetworkError: Boolean,
                message: String?
            ) {
                // Visitors always get the visitor grid, whatever the error. For others, only code
                // "10001" swaps in the error layout, and any other failure leaves the current
                // layout as it is.
                super.onLoadError(api, request, result, isNetworkError, message)
                if (UserInfoManager.isVisitor()) {
                    initVisitor()
                } else if (result != null && result.code == "10001") {
                    view!!.findViewById<LinearLayout>(R.id.layout_error).visibility = View.VISIBLE
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
                        View.GONE
                }
            }
        })
        loadData._refreshData()

    }

    /**
     * Glide loads the head image with a circle crop, and the default header drawable serves as
     * both placeholder and error image.
     */
    private fun initData(data: VdianInfoEntity) {
        Glide.with(view!!.findViewById<ImageView>(R.id.iv_header))
            .load(data.headUrl)
            .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header))
            .into(view!!.findViewById(R.id.iv_header))

        view!!.findViewById<TextView>(R.id.tv_name).text = data.name

        val list = arrayListOf<Item>()

        // A null user or member type is treated as "4". Any value other than "2", "3" or "4"
        // matches no branch, so the adapter receives an empty list and the grid is cleared.
        when (UserInfoManager.getUser()?.shopMemberType ?: "4") {
            "4" -> {
                list.add(Item("平台商品", R.drawable.ic_item_6, StoreGoodsActivity::class.java, 1))
                list.add(Item("一键上架", R.drawable.ic_item_21, AKeyStoreActivity::class.java))
                list.add(Item("微店商品", R.drawable.ic_item_7, StoreGoodsActivity::class.java, 0))
                list.add(Item("微店订单", R.drawable.ic_item_8, OrderListForStoreActivity::class.java))
                list.add(
                    Item(
                        "微店售后单", R.drawable.ic_item_9, OrderAfterSaleForStoreActivity::class.java, 0
                    )
                )
                list.add(Item("营销管理", R.drawable.ic_item_10, MarketingManagerActivity::class.java))
                list.add(Item("收益", R.drawable.ic_item_11, EarningsActivity::class.java))
                list.add(Item("客户管理", R.drawable.ic_item_12, ClientManagerActivity::class.java))
                list.add(Item("素材专区", R.drawable.ic_item_17, MaterialTabActivity::class.java, -1, false))
                list.add(Item("培训专区", R.drawable.ic_item_16, TrainListActivity::class.java, -1, false))
            }
            "3" -> {
                // Only member type "3" hides the settings icon. This branch also sends the goods
                // entry to VStoreGoodsActivity instead of StoreGoodsActivity.
                view!!.findViewById<ImageView>(R.id.iv_setting)!!.visibility = View.GONE
                list.add(Item("收益", R.drawable.ic_item_11, EarningsActivity::class.java))
                list.add(Item("微店订单", R.drawable.ic_item_8, OrderListForStoreActivity::class.java))
                list.add(Item("客户管理", R.drawable.ic_item_12, ClientManagerActivity::class.java))
                list.add(Item("微店商品", R.drawable.ic_item_7, VStoreGoodsActivity::class.java, 0))
                list.add(
                    Item(
                        "微店售后单", R.drawable.ic_item_9, OrderAfterSaleForStoreActivity::class.java, 0
                    )
                )
                list.add(Item("素材专区", R.drawable.ic_item_17, MaterialTabActivity::class.java, -1, false))
                list.add(Item("培训专区", R.drawable.ic_item_16, TrainListActivity::class.java, -1, false))
            }
            "2" -> {
                list.add(Item("平台商品", R.drawable.ic_item_6, StoreGoodsActivity::class.java, 1))
                list.add(Item("一键上架", R.drawable.ic_item_21, AKeyStoreActivity::class.java))
                list.add(Item("微店商品", R.drawable.ic_item_7, StoreGoodsActivity::class.java, 0))
                list.add(Item("微店订单", R.drawable.ic_item_8, OrderListForStoreActivity::class.java))
                list.add(
                    Item(
                        "微店售后单", R.drawable.ic_item_9, OrderAfterSaleForStoreActivity::class.java, 0
                    )
                )
                list.add(Item("收益", R.drawable.ic_item_11, EarningsActivity::class.java))
                list.add(Item("营销管理", R.drawable.ic_item_10, MarketingManagerActivity::class.java))
                list.add(Item("分销管理", R.drawable.ic_item_13, StaffManagerActivity::class.java))
                list.add(Item("客户管理", R.drawable.ic_item_12, ClientManagerActivity::class.java))
                list.add(Item("素材专区", R.drawable.ic_item_17, MaterialTabActivity::class.java, -1, false))
                list.add(Item("培训专区", R.drawable.ic_item_16, TrainListActivity::class.java, -1, false))
            }
        }
        adapter._setItemToUpdate(list)
    }

    /**
     * Used when the store-info request fails for a visitor. It shows the same eleven entries as
     * member type "2", with a default image and a fixed greeting in place of store data. Entries
     * whose isMustLogin is true still stop a visitor at tap time.
     */
    private fun initVisitor() {
        view!!.findViewById<ImageView>(R.id.iv_header).setImageResource(R.drawable.ic_default_header)

        view!!.findViewById<TextView>(R.id.tv_name).text = "游客您好！"

        val list = arrayListOf<Item>()

        list.add(Item("平台商品", R.drawable.ic_item_6, StoreGoodsActivity::class.java, 1))
        list.add(Item("一键上架", R.drawable.ic_item_21, AKeyStoreActivity::class.java))
        list.add(Item("微店商品", R.drawable.ic_item_7, StoreGoodsActivity::class.java, 0))
        list.add(Item("微店订单", R.drawable.ic_item_8, OrderListForStoreActivity::class.java))
        list.add(
            Item(
                "微店售后单", R.drawable.ic_item_9, OrderAfterSaleForStoreActivity::class.java, 0
            )
        )
        list.add(Item("收益", R.drawable.ic_item_11, EarningsActivity::class.java))
        list.add(Item("营销管理", R.drawable.ic_item_10, MarketingManagerActivity::class.java))
        list.add(Item("分销管理", R.drawable.ic_item_13, StaffManagerActivity::class.java))
        list.add(Item("客户管理", R.drawable.ic_item_12, ClientManagerActivity::class.java))
        list.add(Item("素材专区", R.drawable.ic_item_17, MaterialTabActivity::class.java, -1, false))
        list.add(Item("培训专区", R.drawable.ic_item_16, TrainListActivity::class.java, -1, false))

        adapter._setItemToUpdate(list)

    }

    private fun initView() {
        // The fragment itself receives these clicks, which are dispatched by view id in onClick.
        view!!.findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this@StoreFragment)
        view!!.findViewById<_TextView>(R.id.layout_share).setOnClickListener(this@StoreFragment)
        view!!.findViewById<ImageView>(R.id.iv_store).setOnClickListener(this@StoreFragment)

        adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_grid_store_item) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: Item) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(t.res)
                holder.getView<TextView>(R.id.tv_name).text = t.name

                // Entries with isMustLogin set send a visitor to the register dialog instead of
                // opening the screen. Only the two entries built with false open for visitors.
                holder.rootView.setOnClickListener {
                    if (t.isMustLogin) {
                        if (UserInfoManager.isVisitor()) {
                            DialogUtils.showVisitorsToRegister(activity!!)
                            return@setOnClickListener
                        }
                    }
                    // The target activity gets index under the extra key shown. Entries that share
                    // StoreGoodsActivity pass 1 or 0 to tell them apart, and entries that omit it
                    // pass -1.
                    startActivity(
                        Intent(
                            activity!!,
                            t.cls
                        ).putExtra("ASDA", t.index)
                    )
                }
            }
        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A false return from _refreshData is handled by finishing the refresh
                    // animation here; today's figures are reloaded whatever it returns.
                    if (!loadData._refreshData()) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishRefresh()
                    }
                    todayUserData._refreshData()
                }
            })

    }

    override fun onResume() {
        super.onResume()
        // Today's figures are reloaded each time the fragment resumes; store info is not reloaded
        // here.
        todayUserData._refreshData()
    }

    /**
     * One grid entry: a label, a drawable, the activity to start, an int extra passed to that
     * activity, and whether a visitor is blocked from opening it. The defaults are -1 and true.
     */
    data class Item(
        val name: String,
        val res: Int,
        val cls: Class<out Activity>?,
        val index: Int = -1,
        val isMustLogin: Boolean = true
    )

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting ->
                requireActivity().startActivity<StoreSettingActivity>()
            // Unlike the settings icon, the store icon and the share row both refuse visitors and
            // show the register dialog.
            R.id.iv_store -> {
                if (UserInfoManager.isVisitor()) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                WxUtils.gotoMyStore(activity!!)
            }
            R.id.layout_share -> {
                // The statistics event is posted before the visitor check, so taps by visitors are
                // counted too.
                YOStatService.post(Key.ShareStore)
                if (UserInfoManager.isVisitor()) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                if (shareStoreDialog == null) {
                    shareStoreDialog = ShareStoreDialog(activity!!)
                }
                shareStoreDialog!!.requestShow()
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onViewCreated, so events are delivered
     * only while the view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment was registered in onViewCreated and stays subscribed until onDestroyView.
        EventBus.getDefault().unregister(this@StoreFragment)
    }

    /**
     * Receives every String posted on the default EventBus, but acts only on the one matching
     * value.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        if (info == "FASFSF") {
            // Returns without change when no store has been cached yet, for example before the
            // first successful load or when the visitor path was taken.
            val store = UserInfoManager.store ?: return
            Glide.with(view!!.findViewById<ImageView>(R.id.iv_header))
                .load(store.headUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header))
                .into(view!!.findViewById(R.id.iv_header))

            view!!.findViewById<TextView>(R.id.tv_name).text = store.name
        }
    }


}
