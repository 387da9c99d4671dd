/*
 * Builds the home tab: a scrolling page with a banner, an activity image, brand, zone and tab
 * lists, a paged goods grid, and two-slot group-buy and task cards for store main accounts.
 * Pull-to-refresh drives all loading. The Home request runs first, and only its success handler
 * fills the header from HomeEntity and then starts the zone, tab, goods, brand and coupon
 * requests, plus group and task requests for store main accounts. Each LoadData listener writes
 * its result straight into views found through requireView(), so results must arrive while the
 * view exists. Every registered view's clicks go through onClick, and EventBus String events rerun
 * the role-based layout in changeInfo.
 */
package com.syrazo.nestle.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.GoodsMallGroupEntity
import com.syrazo.nestle.entity.GroupGoodsEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.HomeZoneEntity
import com.syrazo.nestle.entity.TaskListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.ai.VoiceServiceActivity
import com.syrazo.nestle.ui.goods.BrandActivity
import com.syrazo.nestle.ui.goods.GoodsGroupActivity
import com.syrazo.nestle.ui.goods.GoodsSearchActivity
import com.syrazo.nestle.ui.goods.HighProfitActivity
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.store.ActiveListActivity
import com.syrazo.nestle.ui.task.TaskCenterActivity
import com.syrazo.nestle.ui.user.CouponActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.ui.user.MessageActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.getItemOrNull
import com.zhusx.kotlin.setOnSingleClickListener
import com.zhusx.kotlin.glide.RoundedTopCorners

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeFragment : BaseFragment() {

    /**
     * Goods grid adapter. initView creates it before initRequest starts any load, so goods results
     * always find it set.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    /**
     * Head request. Its success handler is the only place the section requests are refreshed from.
     * The exceptions are task reloads in onClick and the agreement check in onShowFragment.
     */
    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var zoneData: LoadData<List<HomeZoneEntity>>
    private lateinit var tabData: LoadData<List<GoodsMallGroupEntity>>
    /**
     * Paged goods request. A refresh result replaces the grid and later pages are appended. The
     * adapter asks for the next page when the last row binds.
     */
    lateinit var goodsData: LoadData<GoodsListEntity>
    private lateinit var brandData: LoadData<List<BrandEntity>>
    /**
     * Returns a flag string; only the exact value "1" shows the coupon entry.
     */
    private lateinit var isShowCouponData: LoadData<String>
    private lateinit var agreementData: LoadData<List<AgreementUpdateEntity>>
    private lateinit var groupData: LoadData<GroupGoodsEntity>
    private lateinit var taskData: LoadData<TaskListEntity>
    /**
     * Set on the first initData call, so the opening advert dialog shows once per fragment
     * instance rather than on every pull-to-refresh.
     */
    private var isShowOpenAdvert: Boolean = false
    /**
     * Last HomeEntity passed to initData. onClick reads its activity advert list, and it stays
     * null until the first home load succeeds.
     */
    private var data: HomeEntity? = null
    /**
     * Agreement dialog last shown. onShowFragment checks it so that no new agreement check starts
     * while the dialog is still on screen.
     */
    private var signDialog: Dialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In the gray theme, the whole fragment view is drawn through a hardware layer whose paint
        // has a saturation-zero color matrix, so every child renders in grayscale.
        if (UserInfoManager.isGrayTheme()) {
            val paint = Paint();
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            paint.setColorFilter(ColorMatrixColorFilter(cm))
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        // initView must come first. It creates the goods adapter and calls changeInfo, while
        // initRequest ends with autoRefresh, whose results use that adapter.
        initView()
        initRequest()
        // Registered here and unregistered in onDestroyView, so changeInfo events arrive only
        // while requireView() can succeed.
        EventBus.getDefault().register(this)
    }

    private fun initRequest() {
        // Group-buy and task requests are refreshed only for store main accounts; their results
        // fill the two-slot cards.
        groupData = LoadData(Api.GroupGoods, this)
        groupData._setOnLoadingListener(object : SimpleRequestListener<GroupGoodsEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GroupGoodsEntity>) {
                initGroupData(result.data)
            }
        })
        taskData = LoadData(Api.DisplayTask, this)
        taskData._setOnLoadingListener(object : SimpleRequestListener<TaskListEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<TaskListEntity>) {
                initTaskData(result.data)
            }
        })
        brandData = LoadData(Api.BrandList, this)
        brandData._setOnLoadingListener(object : SimpleRequestListener<List<BrandEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<BrandEntity>>) {
                initBrandData(result.data)
            }
        })
        goodsData = LoadData(Api.GoodsList, this)
        goodsData._setOnLoadingListener(object : SimpleRequestListener<GoodsListEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                // request.isRefresh separates a pull-to-refresh from a next-page load. A refresh
                // replaces the list and scrolls back to the top; otherwise the new page is
                // appended below the existing items.
                if (request.isRefresh) {
                    adapter._setItemToUpdate(result.data.pageList)
                    requireView().findViewById<_RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                } else {
                    adapter._addItemToUpdate(result.data.pageList)
                }
            }
        })
        tabData = LoadData(Api.HomeMallGroup, this)
        tabData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsMallGroupEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsMallGroupEntity>>) {
                initTabData(result.data)
            }
        })
        zoneData = LoadData(Api.HomeZoneList, this)
        zoneData._setOnLoadingListener(object : SimpleRequestListener<List<HomeZoneEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<HomeZoneEntity>>) {
                initZoneData(result.data)
            }
        })
        isShowCouponData = LoadData(Api.HomeShowCoupon, this)
        isShowCouponData._setOnLoadingListener(object : SimpleRequestListener<String>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String>) {
                // Only the exact string "1" makes the coupon entry visible; any other value,
                // including null, hides it.
                if (result.data == "1") {
                    requireView().findViewById<ImageView>(R.id.layout_coupon).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.layout_coupon).visibility = View.GONE
                }
            }
        })
        agreementData = LoadData(Api.CheckSignAgreement, this)
        agreementData._setOnLoadingListener(object : SimpleRequestListener<List<AgreementUpdateEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<AgreementUpdateEntity>>) {
                // A null or empty list means there is nothing to sign. Otherwise the dialog is
                // kept in signDialog and shown through the host, which is cast to MainActivity.
                if (!result.data.isNullOrEmpty()) {
                    signDialog = DialogUtils.getSignAgreement(requireActivity() as BaseActivity, result.data)
                    (activity as MainActivity).showDialog(signDialog!!)
                }
            }
        })
        homeData = LoadData(Api.Home, this)
        homeData._setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                // The refresh indicator closes before the page is rebuilt, so the pull gesture
                // ends whatever happens to the follow-up requests.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                initData(result.data)
                // Each section request fires only after the home data succeeds, so a failed home
                // load leaves every other section with its previous content.
                zoneData._refreshData()
                tabData._refreshData()
                goodsData._refreshData()
                brandData._refreshData()
                isShowCouponData._refreshData()
                if (UserInfoManager.isStoreMainAccount()) {
                    groupData._refreshData()
                    taskData._refreshData()
                }

            }

            // finishRefresh(0) ends the indicator without delay, and no other section is reloaded
            // on failure.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>?, flag: Boolean, message: String) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
        })
        // Home request parameters are set once before the first refresh; later refreshes reuse
        // them.
        homeData._setRequestParams()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // When _refreshData returns false, the indicator is closed at once instead of being
            // left spinning.
            if (!homeData._refreshData())
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
        }
        // autoRefresh triggers the listener above, so the first load goes through the same path as
        // a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_brandMore).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_block_1).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_block_2).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_block_3).setOnSingleClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_block_4).setOnSingleClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_block_5).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_block_21).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_block_22).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_block_23).setOnClickListener(this)
        requireView().findViewById<_ImageView>(R.id.iv_active).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_message).setOnSingleClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_service).setOnSingleClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_coupon).setOnSingleClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_help).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_group).setOnSingleClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_task).setOnSingleClickListener(this)
        Glide.with(this).load(R.drawable.gif_ai).into(requireView().findViewById<ImageView>(R.id.iv_ai))
        Glide.with(this).load(R.drawable.gif_ai).into(requireView().findViewById<ImageView>(R.id.iv_ai2))
        // Called with the first key that changeInfo accepts, so the store or staff layout and the
        // help icon are set before any EventBus event arrives.
        changeInfo("wx8i9243267343")

        // Scroll distance, converted from dp, over which the toolbar background fades in.
        val toolbarOffset = 30.dp()
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
            if (requireView().findViewById<_FrameLayout>(R.id.layout_banner) .isVisible) {
                if (abs(verticalOffset) >= toolbarOffset) {
                    if (requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha != 1f) requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = 1f
                } else {
                    // Alpha grows linearly with scroll. If toolbarOffset works out to 90 px, an
                    // offset of -45 gives 45 / 90 = 0.5, and at -90 or beyond the branch above
                    // fixes it at 1.
                    requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = abs(verticalOffset) * 1f / toolbarOffset
                }
            }
        })

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_grid_goods) {
            // The empty state reuses tv_name from layout_empty to show an empty-goods message with
            // an icon above the text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无商品信息"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_goods2, 0, 0)
            }
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            @SuppressLint("SetTextI18n")
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(s.frontCoverImage.refererUrl()).apply(RequestOptions.bitmapTransform(RoundedTopCorners(10.dp()))).into(imageView)
                // tradeType "1" shows the plain name and hides the tax line. Any other value puts
                // an order-tag icon span before the name and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" " + s.goodsName).build()
                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }
                // Items with nonBatch "1" show a restocking label instead of a price and clear the
                // tax text. The tax view keeps the visibility set by the tradeType branch.
                if (s.nonBatch == "1") {
                    holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("补货中").setTextSize(15).build()
                    holder.getView<TextView>(R.id.tv_tax).text = ""
                } else {
                    // For tradeType "1" items, the price is masked for child stores without buy
                    // permission.
                    if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥***").setTextSize(12).build()
                    } else {
                        // The shown price is the retail price plus taxes, each converted with
                        // doubleValue and then formatted by formatRMB. For example, priceRetail
                        // "10.0" and taxes "2.5" give "12.5" before formatting.
                        holder.getView<TextView>(R.id.tv_price).text = (s.priceRetail.doubleValue() + s.taxes.doubleValue()).toString().formatRMB(13)
                    }
                    // blank taxes show nothing, unparsable taxes are shown as they are
                    val taxes = s.taxes
                    // Parsable taxes go through _Doubles.format with 2 as the digit count.
                    holder.getView<TextView>(R.id.tv_tax).text = "税金¥${if (taxes.isNullOrBlank()) "" else (taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes)}"
                }
                // Each bind replaces the row's click listener, so a recycled row opens the item it
                // currently shows.
                holder.rootView.setOnSingleClickListener(GoodsItemClick(this@HomeFragment, s))

                // Binding the last row starts the next goods load when hasMoreData reports more
                // pages. Paging therefore follows the user's scroll without a separate scroll
                // listener.
                if (position == itemCount - 1){
                    if (goodsData.hasMoreData()) {
                        goodsData._reLoadData(false)
                    }
                }
            }

        }
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter


    }

    @SuppressLint("SetTextI18n")
    private fun initData(data: HomeEntity) {
        this.data = data
        // Counts messages whose readStatus is exactly false. A null list gives 0 and hides the
        // badge, and 150 unread shows "99+".
        val unReadCount = data.messageList?.count { it.readStatus == false } ?: 0
        //消息
        if (unReadCount == 0)
            requireView().findViewById<_TextView>(R.id.tv_count).visibility = View.GONE
        else {
            requireView().findViewById<_TextView>(R.id.tv_count).visibility = View.VISIBLE
            if (unReadCount > 99) {
                requireView().findViewById<_TextView>(R.id.tv_count).text = "99+"
            } else
                requireView().findViewById<_TextView>(R.id.tv_count).text = "$unReadCount"
        }

        //活动栏
        if (data.activityAdvertList.isNullOrEmpty()) {
            requireView().findViewById<_ImageView>(R.id.iv_active).visibility = View.GONE
        } else {
            requireView().findViewById<_ImageView>(R.id.iv_active).visibility = View.VISIBLE
            val activeView = requireView().findViewById<_ImageView>(R.id.iv_active)
            // The cover falls back to the bundled active icon while loading, on failure and when
            // the URL is null.
            Glide.with(activeView).load(data.activityAdvCoverImg?.refererUrl())
                .error(R.drawable.ic_home_active).placeholder(R.drawable.ic_home_active).fallback(R.drawable.ic_home_active)
                .into(activeView)
        }

        //banner
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).adapter = BannerAdapter(data.bannerAdvertList)
        // The indicator is re-attached on every home load, right after the banner adapter is
        // replaced.
        requireView().findViewById<LinePageIndicator>(R.id.indicatorView).setupWithViewPager(requireView().findViewById(R.id.viewPager))

        // With no banners the background is fully opaque, matching the scroll listener's upper
        // bound. With banners it starts transparent and fades in as the page scrolls.
        if (data.bannerAdvertList.isNullOrEmpty()) {
            requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha =  1f
        } else {
            requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = 0f
        }
        //开屏广告
        if (!isShowOpenAdvert) {
            // The flag is set before the list is checked, so a later refresh skips the dialog even
            // if this first list was empty.
            isShowOpenAdvert = true
            val openAdvertList = data.openAdvertList
            openAdvertList?.firstOrNull()?.apply {
                // isNotice "1" opens the notify dialog; any other value shows the full-screen
                // advert for the same first item.
                if (this.isNotice() == "1") {
                    (activity as MainActivity).showDialog( DialogUtils.getHomeNotify(requireActivity() , this))
                } else {
                    (activity as MainActivity).showDialog( DialogUtils.getHomeScreen(requireActivity() , openAdvertList.first()))
                }
            }
        }
    }
    private fun initGroupData(data : GroupGoodsEntity) {
        // A null or empty pageList shows the empty image instead of both slots.
        if (data.pageList.isNullOrEmpty()){
            requireView().findViewById<LinearLayout>(R.id.layout_group_1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_group_2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_emptyGroup).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<ImageView>(R.id.iv_emptyGroup).visibility = View.GONE
            // Slot 2 is hidden first and shown again only if a second item exists, so a one-item
            // list leaves a single card; items past the second are not shown.
            requireView().findViewById<LinearLayout>(R.id.layout_group_2).visibility = View.GONE
            data.pageList.getItemOrNull(0)?.apply {
                requireView().findViewById<LinearLayout>(R.id.layout_group_1).visibility = View.VISIBLE
                val groupView = requireView().findViewById<ImageView>(R.id.iv_group_1)
                Glide.with(groupView).load(ruleImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(groupView)
                requireView().findViewById<TextView>(R.id.tv_group_1).text = discount
            }
            data.pageList.getItemOrNull(1)?.apply {
                requireView().findViewById<LinearLayout>(R.id.layout_group_2).visibility = View.VISIBLE
                val groupView = requireView().findViewById<ImageView>(R.id.iv_group_2)
                Glide.with(groupView).load(ruleImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(groupView)
                requireView().findViewById<TextView>(R.id.tv_group_2).text = discount
            }

        }
    }

    private fun initTaskData(data : TaskListEntity) {
        // Same two-slot layout as initGroupData, with gray rounded placeholders for missing or
        // failed covers.
        if (data.pageList.isNullOrEmpty()){
            requireView().findViewById<ImageView>(R.id.iv_task_1).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_task_2).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_emptyTask).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<ImageView>(R.id.iv_emptyTask).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_task_2).visibility = View.GONE
            data.pageList.getItemOrNull(0)?.apply {
                requireView().findViewById<ImageView>(R.id.iv_task_1).visibility = View.VISIBLE
                val taskView = requireView().findViewById<ImageView>(R.id.iv_task_1)
                Glide.with(taskView).load(imgCover?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                        .error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg))
                    .into(taskView)
            }
            data.pageList.getItemOrNull(1)?.apply {
                requireView().findViewById<ImageView>(R.id.iv_task_2).visibility = View.VISIBLE
                val taskView = requireView().findViewById<ImageView>(R.id.iv_task_2)
                Glide.with(taskView).load(imgCover?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                        .error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg))
                    .into(taskView)
            }
        }
    }

    private fun initTabData(data : List<GoodsMallGroupEntity>){
        if (data.isEmpty()){
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).visibility = View.VISIBLE
            // A fixed first tab with empty fields goes before the server groups. Three groups
            // therefore give four tabs, and the server's first group sits at index 1.
            val list = ArrayList<GoodsMallGroupEntity>()
            list.add(GoodsMallGroupEntity("","","全部商品"))
            list.addAll(data)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = TabAdapter(list, this)
        }
    }

    private fun initZoneData(data : List<HomeZoneEntity>){
        // An empty zone list hides the whole activity section, not just the list.
        if (data.isEmpty()){
            requireView().findViewById<LinearLayout>(R.id.layout_active).visibility = View.GONE

        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_active).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewControl).adapter = ZoneAdapter(data, this)
        }
    }

    private fun initBrandData(data : List<BrandEntity>){
        // An empty brand list hides the brand section, including its more link.
        if (data.isEmpty()){
            requireView().findViewById<LinearLayout>(R.id.layout_brand).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_brand).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewBrand).adapter = BrandAdapter(data, this@HomeFragment)
        }
    }
    
     
    /**
     * Single dispatcher for every view that initView registers with this fragment as listener; ids
     * without a branch do nothing.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_search -> Intents.internalStartActivity(this, GoodsSearchActivity::class.java)
            R.id.tv_brandMore -> Intents.internalStartActivity(this, BrandActivity::class.java)
            // layout_block_1 and layout_block_21 open search with "ASDA" set to "2";
            // layout_block_2 opens it with "1".
            R.id.layout_block_1,R.id.layout_block_21 -> Intents.internalStartActivity(this, GoodsSearchActivity::class.java,"ASDA" to "2")
            R.id.layout_block_2 -> Intents.internalStartActivity(this, GoodsSearchActivity::class.java,"ASDA" to "1")
            // Asks for confirmation before AlertConfirmAction runs.
            R.id.layout_block_22,R.id.layout_block_3 -> DialogUtils.showAlertDialog2(requireActivity(), "即将打开 “呆鸟学堂”小程序", "允许", AlertConfirmAction)
            R.id.layout_block_23,R.id.layout_block_5 -> Intents.internalStartActivity(this, MaterialActivity::class.java)
            R.id.layout_block_4 -> {
                // The high-profit page opens only for store main accounts; taps from other
                // accounts are ignored.
                if (UserInfoManager.isStoreMainAccount()) {
                    Intents.internalStartActivity(this, HighProfitActivity::class.java)
                }
            }
            R.id.iv_active -> {
                val list = data?.activityAdvertList
                // A null list, or more than one advert, opens the activity list. Exactly one
                // advert runs its own click handling with the image as the view. An empty list
                // does nothing here, and initData hides the image in that case.
                if (list == null || list.size > 1) {
                    Intents.internalStartActivity(this, ActiveListActivity::class.java)
                } else {
                    data?.activityAdvertList?.firstOrNull()?.clickAdvert( requireView().findViewById<_ImageView>(R.id.iv_active))
                }
            }
            R.id.tv_more -> (activity as MainActivity).goPage(2)
            // onActivityResult matches request code 66 and reloads the home data when the message
            // page returns RESULT_OK, which updates the unread badge.
            R.id.iv_message -> Intents.internalStartActivityForResult(this, MessageActivity::class.java, 66)
            R.id.iv_service -> Intents.internalStartActivity(this, KefuActivity::class.java)
            R.id.layout_coupon -> Intents.internalStartActivity(this, CouponActivity::class.java)
            R.id.layout_group -> Intents.internalStartActivity(this, GoodsGroupActivity::class.java)
            R.id.layout_task -> {
                // Without cached task data, the tap only starts a reload. Once data is cached, an
                // empty page list keeps the task center closed.
                if (!taskData._hasCache()) {
                    taskData._reLoadData(true)
                    return
                }
                else {
                    if (taskData._getLastData()?.data?.pageList.isNullOrEmpty())    return
                    Intents.internalStartActivity(this, TaskCenterActivity::class.java)
                }
            }
            R.id.iv_help -> Intents.internalStartActivity(this, VoiceServiceActivity::class.java)
        }
    }

    @Subscribe
    fun changeInfo(key : String) {
        // Only the two fixed keys trigger the update; any other String event posted on the default
        // bus is ignored.
        if (key == "wx8i9243267343" || key == "12313113") {
            // Store main accounts see the store blocks and the zone; other accounts see the staff
            // blocks without the zone.
            if (UserInfoManager.isStoreMainAccount()) {
                requireView().findViewById<LinearLayout>(R.id.layout_block_store).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_block_staff).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_zone).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_block_store).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_block_staff).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_zone).visibility = View.GONE
            }
            // The help icon shows only when the store's aiShopAssistantAvailable is exactly true;
            // a null store hides it.
            if (UserInfoManager.getStore()?.aiShopAssistantAvailable== true) {
                requireView().findViewById<ImageView>(R.id.iv_help).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_help).visibility = View.GONE
            }
        }
    }


    override fun onShowFragment(isFirst: Boolean) {
        // Each time the fragment is shown, the agreement check reruns with popType "1" unless the
        // last sign dialog is still showing, which avoids stacking dialogs.
        if (signDialog?.isShowing != true)   agreementData._refreshData("popType" to "1")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return reloads; cancelling the message page leaves the home data as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                66 -> homeData._reLoadData(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in onViewCreated. Because handlers write through
        // requireView(), events must stop arriving along with the view.
        EventBus.getDefault().unregister(this)
    }
}
