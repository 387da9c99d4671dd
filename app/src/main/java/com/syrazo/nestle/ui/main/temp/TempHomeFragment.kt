/*
 * Builds a shop home screen from five network loads: a home payload with banners, notices and
 * messages, promotion zones, product group tabs, brands and a paged goods grid. onViewCreated can
 * turn the page grey, then wires views and the goods adapter before creating the loaders, so the
 * adapter exists before any goods result comes in. A pull-to-refresh, started once automatically,
 * reloads the home payload, and only its success starts the other four loads. Tapping a group tab
 * reloads goods for that group, and binding the last goods card asks for the next page. Most taps
 * open the visitor login dialog; search, two entry blocks and brand items open screens.
 */
package com.syrazo.nestle.ui.main.temp

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.GoodsMallGroupEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.HomeZoneEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.BrandGoodsActivity
import com.syrazo.nestle.ui.goods.GoodsSearchActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BasePagerAdapter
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
import com.zhusx.kotlin.toJsonString
import com.zhusx.kotlin.glide.RoundedTopCorners

import kotlin.math.abs

/**
 * Fragment for the home tab; it also handles clicks for the header views it registers in initView.
 */
class TempHomeFragment : BaseFragment() {

    /**
     * Latest home payload, stored by initData on each successful home load.
     */
    private var data: HomeEntity? = null
    /**
     * Loader for the home payload; its success callback closes the refresh header and starts every
     * other loader, so they only run after a home load succeeds.
     */
    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var groupData: LoadData<List<GoodsMallGroupEntity>>
    private lateinit var zoneData: LoadData<List<HomeZoneEntity>>
    private lateinit var brandData: LoadData<List<BrandEntity>>
    /**
     * Paged goods loader used by the home success callback, the group tabs (with a groupId) and
     * the pagination check in the goods adapter.
     */
    lateinit var goodsData: LoadData<GoodsListEntity>
    /**
     * Goods grid adapter; it is created in initView, which must run before initRequest so the
     * goods listener always finds it set.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    /**
     * Grey theme first, then views, then requests: initRequest sets the listeners that use views
     * and the adapter built in initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Render the whole page in grayscale when the gray theme is on
        if (UserInfoManager.isGrayTheme) {
            // Draws the whole view tree through a hardware layer whose paint has saturation 0,
            // which renders every child in greyscale, images and GIFs included.
            val paint = Paint()
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0f)
            paint.setColorFilter(ColorMatrixColorFilter(colorMatrix))
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }

        initView()
        initRequest()
    }

    /**
     * Creates the loaders, links them through the home callback and starts the first refresh; all
     * four dependent loaders are assigned before the home loader can finish.
     */
    private fun initRequest() {
        brandData = LoadData<List<BrandEntity>>(Api.BrandList, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<List<BrandEntity>>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<List<BrandEntity>>
                ) {
                    // The brand list goes straight to initBrandData, which hides the section when
                    // the list is empty.
                    initBrandData(result.data)
                }
            })
        }
        goodsData = LoadData<GoodsListEntity>(Api.GoodsList, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<GoodsListEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<GoodsListEntity>
                ) {
                    // A refresh (first page, pull-to-refresh or tab change) replaces the grid
                    // items, and a next-page load adds to them; for example, a tab switch with 20
                    // results shows exactly those 20.
                    if (request.isRefresh) {
                        adapter._setItemToUpdate(result.data.pageList)
                    } else {
                        adapter._addItemToUpdate(result.data.pageList)
                    }
                }
            })
        }
        groupData = LoadData<List<GoodsMallGroupEntity>>(Api.HomeMallGroup, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<List<GoodsMallGroupEntity>>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<List<GoodsMallGroupEntity>>
                ) {
                    initGroupData(result.data)
                }
            })
        }
        zoneData = LoadData<List<HomeZoneEntity>>(Api.HomeZoneList, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<List<HomeZoneEntity>>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<List<HomeZoneEntity>>
                ) {
                    initZoneData(result.data)
                }
            })
        }
        // Built last because its listener calls refresh on the other four loaders when it
        // succeeds.
        homeData = LoadData<HomeEntity>(Api.Home, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                    // Closes the pull-down header with zero delay before the view is filled,
                    // whichever way the refresh was started.
                    requireView().findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout).finishRefresh(0)
                    initData(result.data)

                    // Each dependent loader refreshes on its own, so zones, tabs, goods and brands
                    // fill in separately as their responses come back.
                    zoneData._refreshData()
                    groupData._refreshData()
                    goodsData._refreshData()
                    brandData._refreshData()
                }

                // On a failed home load only the header is closed; the page keeps what it showed
                // before, and the dependent loaders are not refreshed.
                override fun onLoadError(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<HomeEntity>?,
                    b: Boolean,
                    s: String
                ) {
                    requireView().findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout).finishRefresh(0)
                }
            })
        }
        // Called once on the home loader before the refresh listener is set and the first auto
        // refresh runs.
        homeData._setRequestParams()
        requireView().findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout)
            .setOnRefreshListener { refreshLayout ->
                if (!homeData._refreshData()) {
                    requireView().findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout)
                        .finishRefresh(0)
                }
            }
        // Starts the header's refresh animation, which calls the listener above and so starts the
        // first home load.
        requireView().findViewById<SmartRefreshLayout?>(R.id.smartRefreshLayout).autoRefresh()
    }

    /**
     * Registers the fragment as click handler for the header views, starts the GIFs, links the app
     * bar offset to the background alpha and creates the goods grid adapter.
     */
    private fun initView() {
        requireView().findViewById<_LinearLayout?>(R.id.layout_search).setOnClickListener(this)
        requireView().findViewById<TextView?>(R.id.tv_brandMore).setOnClickListener(this)
        requireView().findViewById<LinearLayout?>(R.id.layout_block_1).setOnClickListener(this)
        requireView().findViewById<LinearLayout?>(R.id.layout_block_2).setOnClickListener(this)
        requireView().findViewById<LinearLayout?>(R.id.layout_block_3).setOnClickListener(this)
        requireView().findViewById<FrameLayout?>(R.id.layout_block_4).setOnClickListener(this)
        requireView().findViewById<FrameLayout?>(R.id.layout_block_5).setOnClickListener(this)
        requireView().findViewById<_ImageView?>(R.id.iv_active).setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.iv_message).setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.iv_service).setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.layout_coupon).setOnClickListener(this)


        // Both images are animated GIF drawables loaded through Glide, so they play instead of
        // showing a still frame.
        Glide.with(this).load(R.drawable.gif_home_block_3)
            .into(requireView().findViewById<ImageView>(R.id.iv_gaomaoli))
        Glide.with(this).load(R.drawable.gif_gaomaoli)
            .into(requireView().findViewById<ImageView>(R.id.iv_gaomaoli2))


        // Scroll distance over which the header background fades from clear to opaque.
        val maxOffset = dp(30)
        requireView().findViewById<AppBarLayout?>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (requireView().findViewById<_FrameLayout?>(R.id.layout_banner).visibility == View.VISIBLE) {
                    // Once the app bar has moved by maxOffset or more, the background stays fully
                    // opaque; the check below skips setting alpha 1 again on each later offset.
                    if (abs(verticalOffset) >= maxOffset) {
                        if (requireView().findViewById<FrameLayout?>(R.id.layout_bg).alpha != 1f) {
                            requireView().findViewById<FrameLayout?>(R.id.layout_bg).setAlpha(1f)
                        }
                    } else {
                        // Linear fade: with a maxOffset of 60 px, an offset of -30 gives alpha
                        // 30/60 = 0.5, and an offset of 0 gives 0.
                        requireView().findViewById<FrameLayout?>(R.id.layout_bg)
                            .setAlpha(abs(verticalOffset) * 1f / maxOffset)
                    }
                }
            })
        // Goods grid adapter; it starts empty and is filled only by the goods loader's listener.
        adapter =
            object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_grid_goods) {
                // Layout shown when the list has no items; onBindEmptyViewHolder sets its fixed
                // text and empty-goods icon.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }

                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_name)
                        .setText("暂无商品信息")
                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_name)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            R.drawable.ic_empty_goods2,
                            0,
                            0
                        )
                }

                // Binds one goods card: cover image, name with or without a tag icon, price text
                // chosen by login state, stock flag and buy permission, and tax text; it also
                // triggers paging at the last item.
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: GoodsListEntity.Item
                ) {
                    val img = holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image)
                    // Only the top corners of the cover are rounded, by 10 dp.
                    Glide.with(img).load(s.frontCoverImage.refererUrl())
                        .apply(RequestOptions.bitmapTransform(RoundedTopCorners(dp(10))))
                        .into(img)
                    val name = holder.getView<TextView?>(com.melvozo.business.R.id.tv_name)
                    // Trade type "1" shows the plain name and hides the tax line; any other type
                    // puts an icon span before the name and shows the tax line.
                    if (s.tradeType == "1") {
                        name.setText(s.goodsName)
                        holder.getView<View?>(com.melvozo.business.R.id.tv_tax)
                            .setVisibility(View.GONE)
                    } else {
                        name.setText(
                            _Span.newSpan("图标")
                                .setImage(R.drawable.ic_order_tag)
                                .append(" ${s.goodsName}")
                                .build()
                        )
                        holder.getView<View?>(com.melvozo.business.R.id.tv_tax)
                            .setVisibility(View.VISIBLE)
                    }

                    // The price depends on login: logged-out users see a fixed prompt; logged-in
                    // users see a label for flagged stock, a masked price, or the full price.
                    if (UserInfoManager.isLogin) {
                        // nonBatch "1" shows a fixed label at 15 in place of the price and clears
                        // the tax text.
                        if (s.nonBatch == "1") {
                            holder.getView<TextView?>(com.melvozo.business.R.id.tv_price)
                                .setText(_Span.newSpan("补货中").setTextSize(15).build())
                            holder.getView<TextView?>(com.melvozo.business.R.id.tv_tax)
                                .setText("")
                        } else {

                            // Trade type "1" for a child store without buy permission hides the
                            // amount behind a masked price.
                            if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission) {
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_price)
                                    .setText(_Span.newSpan("¥***").setTextSize(12).build())
                            } else {
                                // The shown price includes tax: retail "100" and taxes "13" give
                                // 113.0, passed to formatRMB as "113.0" with size 13.
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_price)
                                    .setText(
                                        formatRMB(
                                            (s.priceRetail.doubleValue() + s.taxes.doubleValue()).toString(),
                                            13
                                        )
                                    )
                            }

                            // Numeric taxes are shown with two decimals, anything else as it is
                            val taxes = s.taxes
                            // Stays empty for null or blank taxes, so the line reads just the
                            // prefix; "13" becomes 13.0 formatted with 2 decimals, while a value
                            // that does not parse, like "free", is shown as given.
                            var taxText = ""
                            if (!taxes.isNullOrBlank()) {
                                val value = taxes.toDoubleOrNull()
                                taxText = if (value != null) _Doubles.format(value, 2, true) else taxes
                            }
                            holder.getView<TextView?>(com.melvozo.business.R.id.tv_tax)
                                .setText("税金¥$taxText")
                        }
                    } else {
                        // Logged-out cards show a fixed prompt at 14 dip and an empty tax line.
                        holder.getView<TextView?>(com.melvozo.business.R.id.tv_price)
                            .setText("登录后查看")
                        holder.getView<TextView?>(com.melvozo.business.R.id.tv_price)
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                        holder.getView<TextView?>(com.melvozo.business.R.id.tv_tax).setText("")
                    }

                    // Every goods card opens the visitor login dialog, whatever the login state.
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(requireActivity())
                    }

                    // Binding the last card loads the next page when one exists; the load is not a
                    // refresh, so the goods listener adds its items to the grid.
                    if (position == itemCount - 1) {
                        if (goodsData.hasMoreData()) {
                            goodsData._reLoadData(false)
                        }
                    }
                }
            }
        requireView().findViewById<_RecyclerView?>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * Fills the header from the home payload: activity entry, unread badge, banner pager and the
     * background alpha that the app bar listener works from.
     */
    private fun initData(data: HomeEntity) {
        this.data = data
        // The activity entry shows only when the advert list is non-empty; its cover falls back to
        // the built-in image when the URL is null or fails to load.
        if (data.activityAdvertList?.isNotEmpty() == true) {
            requireView().findViewById<_ImageView>(R.id.iv_active).visibility = View.VISIBLE
            val activeImage = requireView().findViewById<_ImageView>(R.id.iv_active)
            Glide.with(activeImage).load(data.activityAdvCoverImg?.refererUrl())
                .error(R.drawable.ic_home_active)
                .placeholder(R.drawable.ic_home_active)
                .fallback(R.drawable.ic_home_active)
                .into(activeImage)
        } else {
            requireView().findViewById<_ImageView>(R.id.iv_active).visibility = View.GONE
        }
        // Counts only messages with readStatus exactly false, so null status is not unread; a null
        // message list counts as 0.
        val unreadCount = data.messageList?.count { it.readStatus == false } ?: 0
        if (unreadCount == 0) {
            requireView().findViewById<_TextView?>(R.id.tv_count).visibility = View.GONE
        } else {
            requireView().findViewById<_TextView?>(R.id.tv_count).visibility = View.VISIBLE
            // Badge is capped: 150 unread shows "99+", 7 shows "7", 0 hides the badge.
            if (unreadCount > 99) {
                requireView().findViewById<_TextView?>(R.id.tv_count).text = "99+"
            } else {
                requireView().findViewById<_TextView?>(R.id.tv_count).text = unreadCount.toString()
            }
        }
        // A new looping pager adapter is set on each home load, so a pull-to-refresh replaces the
        // banner pages.
        requireView().findViewById<_LooperViewPager?>(R.id.viewPager)
            .setAdapter(object : _BasePagerAdapter<HomeEntity.BannerAdvert>(
                R.layout.item_page_image,
                data.bannerAdvertList
            ) {
                override fun bindViewHolder(
                    holder: _ViewsHolder,
                    p1: Int,
                    s: HomeEntity.BannerAdvert
                ) {
                    val bannerImage = holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image)
                    Glide.with(bannerImage).load(s.adFrontCoverImage?.refererUrl())
                        .error(R.color.bg_gray)
                        .placeholder(R.color.bg_gray)
                        .fallback(R.color.bg_gray)
                        .into(bannerImage)
                    // Banner taps open the visitor login dialog.
                    holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image)
                        .setOnClickListener {
                            DialogUtils.showVisitorLogin(requireActivity())
                        }
                }

            })
        // Indicator is bound to the same looping pager that just got the new adapter.
        requireView().findViewById<LinePageIndicator?>(R.id.indicatorView)
            .setupWithViewPager(requireView().findViewById<_LooperViewPager?>(R.id.viewPager))
        // With no banners the banner area is hidden and the background made opaque at once, since
        // the scroll listener only changes alpha while the banner shows; with banners the fade
        // starts from 0.
        if (data.bannerAdvertList.isNullOrEmpty()) {
            requireView().findViewById<_FrameLayout?>(R.id.layout_banner).visibility = View.GONE
            requireView().findViewById<FrameLayout?>(R.id.layout_bg).alpha = 1f
        } else {
            requireView().findViewById<_FrameLayout?>(R.id.layout_banner).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout?>(R.id.layout_bg).alpha = 0f
        }
    }

    /**
     * Builds the group tab strip, or hides it when the server returns no groups.
     */
    private fun initGroupData(data: List<GoodsMallGroupEntity>) {
        if (data.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView?>(R.id.recyclerViewTab).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView?>(R.id.recyclerViewTab).visibility =
                View.VISIBLE
            val dataArray = ArrayList<GoodsMallGroupEntity>()
            // An extra first tab with empty ids is added before the server groups, so 3 groups
            // give 4 tabs, and choosing that first tab refreshes goods with an empty groupId.
            dataArray.add(GoodsMallGroupEntity("", "", "全部商品"))
            dataArray.addAll(data)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTab)
                .setAdapter(object :
                    _BaseRecyclerAdapter<GoodsMallGroupEntity>(R.layout.item_list_home_tab, dataArray) {

                    // Selected tab position, held in this adapter instance; it starts at 0, the
                    // added first tab, and resets whenever new group data builds a new adapter.
                    private var selectIndex: Int = 0
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        p1: Int,
                        s: GoodsMallGroupEntity
                    ) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                            .setText(s.showName)
                        // Selection is drawn through the root view's selected state, which the
                        // item layout can style.
                        holder.rootView.setSelected(selectIndex == p1)
                        holder.rootView.setOnClickListener {
                            // p1 is the position captured at bind time; notifyDataSetChanged
                            // rebinds every tab so only the new one stays selected.
                            selectIndex = p1
                            notifyDataSetChanged()
                            // Reloads the goods grid as a refresh with this group's id, so the
                            // listener replaces the list rather than appending to it.
                            goodsData._refreshData("groupId" to s.groupId)
                        }
                    }
                })

        }
    }

    /**
     * Builds the promotion zone list: each row has an image pager and up to three goods slots, and
     * the section is hidden when there are no zones.
     */
    private fun initZoneData(data: List<HomeZoneEntity>) {
        if (data.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout?>(R.id.layout_active).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout?>(R.id.layout_active).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView?>(R.id.recyclerViewControl)
                .setAdapter(object : _BaseRecyclerAdapter<HomeZoneEntity>(
                    R.layout.item_list_home_group,
                    data
                ) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        p1: Int,
                        s: HomeZoneEntity
                    ) {
                        // The last row hides its separator view.
                        if (p1 == itemCount - 1) {
                            holder.getView<View?>(com.melvozo.business.R.id.view)
                                .setVisibility(View.GONE)
                        } else {
                            holder.getView<View?>(com.melvozo.business.R.id.view)
                                .setVisibility(View.VISIBLE)
                        }
                        // Each row gets a new pager adapter on every bind, built from that zone's
                        // cover string.
                        holder.getView<ViewPager>(com.melvozo.business.R.id.viewPager)
                            .setAdapter(object : _BasePagerAdapter<String>(
                                R.layout.item_page_image,
                                s.adFrontCoverImage?.let {
                                    // Commas are checked first: "a,b" gives two pages, "a;b" gives
                                    // two, "a,b;c" gives "a" and "b;c", and a string without
                                    // either gives one page; a null cover passes a null list.
                                    if (it.contains(",")) {
                                        it.split(",")
                                    } else if (it.contains(";")) {
                                        it.split(";")
                                    } else {
                                        arrayListOf(it)
                                    }
                                }
                            ) {
                                override fun bindViewHolder(
                                    holder: _ViewsHolder,
                                    p1: Int,
                                    s: String
                                ) {
                                    val zoneImage = holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image)
                                    Glide.with(zoneImage).load(s.refererUrl())
                                        .error(R.color.bg_gray)
                                        .placeholder(R.color.bg_gray)
                                        .fallback(R.color.bg_gray)
                                        .into(zoneImage)
                                    holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image)
                                        .setOnClickListener {
                                            DialogUtils.showVisitorLogin(requireActivity())
                                        }
                                }

                            })
                        // Slots 1 to 3 show goods 0, 1 and 2. let returns non-null Unit after the
                        // last click listener is set, so the elvis branch hides a slot only when
                        // that goods item is missing.
                        s.goodsList.getItemOrNull(0)?.let {
                            holder.getView<View?>(com.melvozo.business.R.id.layout_1)
                                .setVisibility(View.VISIBLE)
                            val img1 =
                                holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image1)
                            // The slot image is center-cropped, then rounded by 6 dp on all
                            // corners.
                            Glide.with(img1).load(it.frontCoverImage?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(dp(6))
                                        )
                                    )
                                )
                                .into(img1)

                            holder.getView<TextView?>(com.melvozo.business.R.id.tv_1)
                                .setText(it.goodsName)
                            // Logged-in users see a fixed label for nonBatch "1", otherwise retail
                            // plus taxes formatted at size 10, for example 20 + 2 giving "22.0".
                            if (UserInfoManager.isLogin) {
                                if (it.nonBatch == "1") {
                                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_11)
                                        .setText(_Span.newSpan("补货中").setTextSize(12).build())
                                } else {
                                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_11)
                                        .setText(
                                            formatRMB(
                                                (it.priceRetail.doubleValue() + it.taxes.doubleValue()).toString(),
                                                10
                                            )
                                        )
                                }
                            } else {
                                // Logged-out text is set to 11 dip and loses its compound
                                // drawables.
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_11)
                                    .setText(" 登录后查看")
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_11)
                                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_11)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                            }
                            // Like every other tap in this row, a slot tap opens the visitor login
                            // dialog.
                            holder.getView<View?>(com.melvozo.business.R.id.layout_1)
                                .setOnClickListener {
                                    DialogUtils.showVisitorLogin(requireActivity())

                                }
                        } ?: holder.getView<View?>(com.melvozo.business.R.id.layout_1)
                            .setVisibility(View.GONE)

                        // Second slot, same rules as the first, using goods index 1.
                        s.goodsList.getItemOrNull(1)?.let {
                            holder.getView<View?>(com.melvozo.business.R.id.layout_2)
                                .setVisibility(View.VISIBLE)
                            val img1 =
                                holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image2)
                            Glide.with(img1).load(it.frontCoverImage?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(dp(6))
                                        )
                                    )
                                )
                                .into(img1)

                            holder.getView<TextView?>(com.melvozo.business.R.id.tv_2)
                                .setText(it.goodsName)
                            if (UserInfoManager.isLogin) {
                                if (it.nonBatch == "1") {
                                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_22)
                                        .setText(_Span.newSpan("补货中").setTextSize(12).build())
                                } else {
                                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_22)
                                        .setText(
                                            formatRMB(
                                                (it.priceRetail.doubleValue() + it.taxes.doubleValue()).toString(),
                                                10
                                            )
                                        )
                                }
                            } else {
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_22)
                                    .setText(" 登录后查看")
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_22)
                                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_22)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                            }
                            holder.getView<View?>(com.melvozo.business.R.id.layout_2)
                                .setOnClickListener {
                                    DialogUtils.showVisitorLogin(requireActivity())
                                }
                        } ?: holder.getView<View?>(com.melvozo.business.R.id.layout_2)
                            .setVisibility(View.GONE)

                        // Third slot, same rules, using goods index 2; a zone with two goods hides
                        // this slot.
                        s.goodsList.getItemOrNull(2)?.let {
                            holder.getView<View?>(com.melvozo.business.R.id.layout_3)
                                .setVisibility(View.VISIBLE)
                            val img1 =
                                holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image3)
                            Glide.with(img1).load(it.frontCoverImage?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(dp(6))
                                        )
                                    )
                                )
                                .into(img1)

                            holder.getView<TextView?>(com.melvozo.business.R.id.tv_3)
                                .setText(it.goodsName)
                            if (UserInfoManager.isLogin) {
                                if (it.nonBatch == "1") {
                                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_33)
                                        .setText(_Span.newSpan("补货中").setTextSize(12).build())
                                } else {
                                    holder.getView<TextView?>(com.melvozo.business.R.id.tv_33)
                                        .setText(
                                            formatRMB(
                                                (it.priceRetail.doubleValue() + it.taxes.doubleValue()).toString(),
                                                10
                                            )
                                        )
                                }
                            } else {
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_33)
                                    .setText(" 登录后查看")
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_33)
                                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                                holder.getView<TextView?>(com.melvozo.business.R.id.tv_33)
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                            }
                            holder.getView<View?>(com.melvozo.business.R.id.layout_3)
                                .setOnClickListener {
                                    DialogUtils.showVisitorLogin(requireActivity())
                                }
                        } ?: holder.getView<View?>(com.melvozo.business.R.id.layout_3)
                            .setVisibility(View.GONE)

                        // Taps on the row outside the slots also open the visitor login dialog.
                        holder.rootView.setOnClickListener {
                            DialogUtils.showVisitorLogin(requireActivity())
                        }
                    }
                })
        }
    }

    /**
     * Builds the brand list, or hides the brand section when the list is empty.
     */
    private fun initBrandData(data: List<BrandEntity>) {
        if (data.isEmpty()) {
            requireView().findViewById<LinearLayout?>(R.id.layout_brand).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout?>(R.id.layout_brand).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView?>(R.id.recyclerViewBrand)
                .setAdapter(object : _BaseRecyclerAdapter<BrandEntity>(
                    R.layout.item_list_home_brand,
                    data
                ) {
                    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: BrandEntity) {
                        val img = holder.getView<ImageView?>(com.melvozo.business.R.id.iv_image)
                        // Brand icons are center-cropped and rounded by 12 dp.
                        Glide.with(img).load(s.iconUrl?.refererUrl())
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(dp(12))
                                    )
                                )
                            )
                            .into(img)
                        holder.getView<TextView?>(com.melvozo.business.R.id.tv_name)
                            .setText(s.appletShowName)
                        // The last brand hides its trailing spacer view.
                        if (p1 == itemCount - 1) {
                            holder.getView<View?>(com.melvozo.business.R.id.view_space)
                                .setVisibility(View.GONE)
                        } else {
                            holder.getView<View?>(com.melvozo.business.R.id.view_space)
                                .setVisibility(View.VISIBLE)
                        }

                        holder.rootView.setOnClickListener {
                            // Opens the brand goods screen with the brand id and the whole brand
                            // entity as a JSON string under fixed extra keys.
                            Intents.internalStartActivity(
                                this@TempHomeFragment,
                                BrandGoodsActivity::class.java,
                                arrayOf<Pair<String, Any?>>(
                                    "EXTRA-ID" to s.brandId,
                                    "SFSAFAFS" to s.toJsonString()
                                )
                            )
                        }
                    }
                })
        }
    }

    /**
     * Blocks 1 and 2 open search with the extra value "2" or "1"; the search bar opens it with no
     * extras; every other registered view shows the visitor login dialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.layout_block_1 -> Intents.internalStartActivity(
                this,
                GoodsSearchActivity::class.java,
                arrayOf<Pair<String, Any?>>("ASDA" to "2")
            )
            com.melvozo.business.R.id.layout_block_2 -> Intents.internalStartActivity(
                this,
                GoodsSearchActivity::class.java,
                arrayOf<Pair<String, Any?>>("ASDA" to "1")
            )
            com.melvozo.business.R.id.layout_search -> Intents.internalStartActivity(
                this,
                GoodsSearchActivity::class.java,
                emptyArray<Pair<String, Any?>>()
            )
            else -> {
                // Messages, service, activity image, coupon, brand "more" and blocks 3 to 5 end up
                // here.
                DialogUtils.showVisitorLogin(requireActivity())
            }
        }
    }
}
