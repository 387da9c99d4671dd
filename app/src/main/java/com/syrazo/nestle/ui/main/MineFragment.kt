/*
 * Builds the "mine" tab of the main screen: a profile header, order-status count badges, and three
 * grids of shortcuts that open other activities. On view creation it wires click handlers and
 * fills the header from UserInfoManager.store, then creates two LoadData requests. Order counts
 * load at once, and store info reloads each time the tab is shown. A String posted on EventBus can
 * refill the header through changeInfo, and order counts reload when a request-code-44 activity
 * returns or a specific event key arrives. The fragment registers with EventBus at the end of
 * onViewCreated and unregisters in onDestroyView, so events arrive only while the view exists.
 */
package com.syrazo.nestle.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.entity.OrderStatusCountEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.ai.AiDigitalHumanActivity
import com.syrazo.nestle.ui.old.OrderAfterSaleForPlatformActivity
import com.syrazo.nestle.ui.old.OrderListForPlatformActivity
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.AppAfterOrderListActivity
import com.syrazo.nestle.ui.order.AppOrderListActivity
import com.syrazo.nestle.ui.store.StoreManagerActivity
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.ui.user.CollectActivity
import com.syrazo.nestle.ui.user.CouponActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.ui.user.MessageActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.setOnSingleClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Taps on the header and order widgets are sent to the onClick override, which picks a target by
 * view id.
 */
class MineFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    /**
     * Order matters here: initView runs before initRequest, so both lateinit loaders are still
     * unset during initView, and EventBus registration comes last so no event reaches changeInfo
     * before the loaders exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        EventBus.getDefault().register(this)
    }

    /**
     * Order-status counts; assigned in initRequest and loaded there at once, then reloaded after a
     * request-code-44 result or on the refresh event key.
     */
    private lateinit var loadData:LoadData<MutableList<OrderStatusCountEntity>>
    /**
     * Store info, used only for the unread-message dots; initRequest does not fetch it,
     * onShowFragment does.
     */
    private lateinit var userData:LoadData<StoreInfoEntity>
    private fun initRequest(){
        loadData = LoadData<MutableList<OrderStatusCountEntity>>(Api.OrderStatusCount, this).apply {
            _setOnLoadingListener(object :SimpleRequestListener<MutableList<OrderStatusCountEntity>>(){
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<MutableList<OrderStatusCountEntity>>
                ) {
                    // All four badges are hidden first, so a status missing from the new response
                    // does not keep a stale count; only statuses that match a branch make a badge
                    // visible again.
                    requireView().findViewById<TextView>(R.id.tv_unPayCount).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_unSendCount).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_unGetCount).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_completeCount).visibility = View.GONE
                    // A null data list leaves every badge hidden; a null status is compared as an
                    // empty string and, like any unknown status, matches no branch.
                    result.data?.forEach {
                        when (it.status ?: "") {
                            "20" -> {//未支付
                                requireView().findViewById<TextView>(R.id.tv_unPayCount).visibility = View.VISIBLE
                                // Counts above 99 are capped for display: 150 shows "99+", while
                                // 42 shows "42".
                                requireView().findViewById<TextView>(R.id.tv_unPayCount).text = if (it.orderCount > 99) "99+" else it.orderCount.toString()
                            }
                            "30" -> {//未发货
                                requireView().findViewById<TextView>(R.id.tv_unSendCount).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_unSendCount).text = if (it.orderCount > 99) "99+" else it.orderCount.toString()
                            }
                            "40" -> {//未收货
                                requireView().findViewById<TextView>(R.id.tv_unGetCount).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_unGetCount).text = if (it.orderCount > 99) "99+" else it.orderCount.toString()
                            }
                            "100" -> {//已经完成
                                requireView().findViewById<TextView>(R.id.tv_completeCount).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.tv_completeCount).text = if (it.orderCount > 99) "99+" else it.orderCount.toString()
                            }
                        }
                    }
                }
            })
            // Initial load of the counts; later reloads come only from onActivityResult and
            // changeInfo.
            _refreshData()
        }
        userData = LoadData<StoreInfoEntity>(Api.StoreInfo, this).apply {
            _setOnLoadingListener(object :SimpleRequestListener<StoreInfoEntity>(){
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<StoreInfoEntity>
                ) {
                    // Only the exact string "1" shows the unread dots; any other value hides both
                    // copies.
                    if (result.data.isUnReadMsg == "1"){
                        requireView().findViewById<_TextView>(R.id.tv_count).visibility = View.VISIBLE
                        requireView().findViewById<_TextView>(R.id.tv_count2).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<_TextView>(R.id.tv_count).visibility = View.GONE
                        requireView().findViewById<_TextView>(R.id.tv_count2).visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Runs each time the tab is shown, so unread-message state is fetched again each time, while
     * order counts are not.
     */
    override fun onShowFragment(isFirst: Boolean) {
        userData._refreshData()
    }


    private fun initView() {

        // Each of these views forwards its tap to onClick below.
        requireView().findViewById<TextView>(R.id.tv_unGet).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnSingleClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_message).setOnSingleClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_message2).setOnSingleClickListener(this)
        requireView().findViewById<ImageView>(R.id.tv_service).setOnSingleClickListener(this)
        requireView().findViewById<ImageView>(R.id.tv_service2).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_store).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_store2).setOnSingleClickListener(this)

        // Fills the header from cached store data at startup; this key skips the loadData refresh,
        // which matters because loadData is not yet initialised at this point.
        changeInfo("wx8i9243267343")

        // Fade distance for the header background, given in density-independent units.
        val mRange = dp(60)
        // Header background alpha follows the scroll offset: below the range it is scrollY /
        // mRange, so with a range of 180 pixels a scrollY of 90 gives 0.5; at or past the range it
        // is set to fully opaque, and only when it is not already 1.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (Math.abs(scrollY) >= mRange) {//当滑动到一定距离（mRange）时进行透明度变化，
                if (requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha != 1f) {
                    requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = 1f
                }
            } else {
                requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = Math.abs(scrollY) * 1f / mRange
            }
        }

        // First shortcut grid; each ItemClass carries a label, an icon and an activity class, and
        // tapping an item starts that activity with no extras.
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, ArrayList<ItemClass>().apply {
            add(ItemClass(1, "收货地址", R.drawable.ic_mine_1_1,AddressActivity::class.java))
            add(ItemClass(2, "优惠券", R.drawable.ic_mine_1_2,CouponActivity::class.java))
            add(ItemClass(3, "收藏夹", R.drawable.ic_mine_1_3,CollectActivity::class.java))
            // The AI item is added only when the cached store reports the feature as available;
            // the list is built once here, so a later change shows up only when the view is
            // created again.
            if (UserInfoManager.store?.aiDigitalPersonAvailable == true){
                add(ItemClass(4, "Ai形象定制", R.drawable.ic_mine_1_4,AiDigitalHumanActivity::class.java))
            }
        }){
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: ItemClass) {
                (holder.getView(R.id.iv_image) as ImageView).setImageResource(s.res)
                (holder.getView(R.id.tv_name) as TextView).text = s.name
                // Binding sets the listener again on each bind, so a recycled holder always opens
                // the class of the item currently bound to it.
                holder.rootView.setOnSingleClickListener {
                    startActivity(Intent(requireActivity(),s.clazz))
                }
            }
        }

        // Second grid with four fixed items, bound the same way as the first.
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, ArrayList<ItemClass>().apply {
            add(ItemClass(1, "提现账户", R.drawable.ic_mine_2_1,BankAccountActivity::class.java))
            add(ItemClass(2, "平台协议", R.drawable.ic_mine_2_2,ProtocolActivity::class.java))
            add(ItemClass(3, "帮助中心", R.drawable.ic_mine_2_3,HelpActivity::class.java))
            add(ItemClass(4, "个人设置", R.drawable.ic_mine_2_4,SettingActivity::class.java))
        }){
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: ItemClass) {
                (holder.getView(R.id.iv_image) as ImageView).setImageResource(s.res)
                (holder.getView(R.id.tv_name) as TextView).text = s.name
                holder.rootView.setOnSingleClickListener {
                    startActivity(Intent(requireActivity(),s.clazz))
                }
            }
        }


        // Third grid opens the platform order list and after-sale screens, bound the same way.
        requireView().findViewById<RecyclerView>(R.id.recyclerView3).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, ArrayList<ItemClass>().apply {
            add(ItemClass(1, "我的订单", R.drawable.ic_mine_3_1,OrderListForPlatformActivity::class.java))
            add(ItemClass(2, "退款售后", R.drawable.ic_mine_3_2,OrderAfterSaleForPlatformActivity::class.java))
        }){
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: ItemClass) {
                (holder.getView(R.id.iv_image) as ImageView).setImageResource(s.res)
                (holder.getView(R.id.tv_name) as TextView).text = s.name
                holder.rootView.setOnSingleClickListener {
                    startActivity(Intent(requireActivity(),s.clazz))
                }
            }
        }
    }

    /**
     * Message and order-list screens open with a request code; only 44 is handled in
     * onActivityResult, so returning from messages with 55 triggers no reload here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_message ,R.id.layout_message2 -> Intents.internalStartActivityForResult(this, MessageActivity::class.java,55)
            R.id.layout_store,R.id.layout_store2 -> {
                // For an account that is not the store main account, a tap on the store area does
                // nothing.
                if (UserInfoManager.isStoreMainAccount()){
                    Intents.internalStartActivity(this, StoreManagerActivity::class.java)
                }
            }
            R.id.tv_service,R.id.tv_service2 -> {
                Intents.internalStartActivity(this, KefuActivity::class.java, "SOURCE" to "我的页面")
            }
            R.id.tv_after -> {
                Intents.internalStartActivity(this,AppAfterOrderListActivity::class.java)
            }
            R.id.tv_complete -> {
                // Every order entry opens the same list activity and differs only by the integer
                // under the extra key: 0 for tv_more, and 1 to 4 for tv_unPay, tv_unSend, tv_unGet
                // and tv_complete.
                Intents.internalStartActivityForResult(this,AppOrderListActivity::class.java,44,"ASDFASDFASF" to 4)
            }
            R.id.tv_more -> {
                Intents.internalStartActivityForResult(this,AppOrderListActivity::class.java,44,"ASDFASDFASF" to 0)
            }
            R.id.tv_unPay -> {
                Intents.internalStartActivityForResult(this,AppOrderListActivity::class.java,44,"ASDFASDFASF" to 1)
            }
            R.id.tv_unSend -> {
                Intents.internalStartActivityForResult(this,AppOrderListActivity::class.java,44,"ASDFASDFASF" to 2)
            }
            R.id.tv_unGet -> {
                Intents.internalStartActivityForResult(this,AppOrderListActivity::class.java,44,"ASDFASDFASF" to 3)
            }
        }
    }




    /**
     * Receives any String posted on the default EventBus; only the two keys checked below have an
     * effect, and both refill the header from UserInfoManager.store.
     */
    @Subscribe
    fun changeInfo(key:String){
        if (key=="wx8i9243267343" || key=="12313113"){
            // If no store is cached, the header is left unchanged.
            UserInfoManager.store?.let { storeInfoEntity->
                requireView().findViewById<TextView>(R.id.tv_loginName).text = storeInfoEntity.userName?.let { _Strings.hideMiddleText(it,3,4) }?:""
                requireView().findViewById<TextView>(R.id.tv_loginName2).text = storeInfoEntity.userName?.let { _Strings.hideMiddleText(it,3,4) }?:""

                //店长显示，店员不显示
                if (UserInfoManager.isStoreMainAccount()){
                    requireView().findViewById<LinearLayout>(R.id.layout_order).visibility= View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_name).text = storeInfoEntity.shopName
                    requireView().findViewById<TextView>(R.id.tv_name2).text = storeInfoEntity.shopName
                }else{
                    requireView().findViewById<LinearLayout>(R.id.layout_order).visibility= View.GONE
                    requireView().findViewById<TextView>(R.id.tv_name).text = storeInfoEntity.employeeName
                    requireView().findViewById<TextView>(R.id.tv_name2).text = storeInfoEntity.employeeName
                }

                //历史门店
                if (storeInfoEntity.isOldSystem==true){
                    requireView().findViewById<LinearLayout>(R.id.layout_history).visibility= View.VISIBLE
                }else{
                    requireView().findViewById<LinearLayout>(R.id.layout_history).visibility= View.GONE
                }

                //是否是付款门店
                if (storeInfoEntity.paymentShopFlag==true){
                    requireView().findViewById<RelativeLayout>(R.id.layout_header).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_header2).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.layout_header).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_header2).visibility = View.GONE
                }
            }
        }

        // Only this key also reloads order counts; EventBus delivery starts only after
        // initRequest, so loadData is already assigned when an event arrives.
        if (key=="12313113"){
            loadData._refreshData()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 44 reloads the counts, whatever the resultCode or data.
        if (requestCode==44){
            loadData._refreshData()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with registration in onViewCreated; without it the bus would keep delivering to
        // this fragment after its view is gone, and requireView in changeInfo would throw.
        EventBus.getDefault().unregister(this)
    }
}
