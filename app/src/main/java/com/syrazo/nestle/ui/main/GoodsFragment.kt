/*
 * Shows a goods screen: an advert banner, a vertical column of top-level category tabs, and a
 * panel listing the selected tab's subcategories, each with a grid of leaf categories.
 * onViewCreated builds the adapters first, then creates three LoadData requests whose listeners
 * fill the banner, the tab and subcategory lists, and the cart-count badge. tabIndex is state
 * shared by these parts: tab rows read it for styling, tab clicks write it, and the category
 * result uses it to choose which tab's children fill the panel. onShowFragment and onHiddenChanged
 * start the requests again when the fragment comes into view.
 */
package com.syrazo.nestle.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsCategoryEntity.Child
import com.syrazo.nestle.entity.GoodsCategoryEntity.ChildX
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsCategoryActivity
import com.syrazo.nestle.ui.goods.GoodsSearchActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.getItemOrNull
import com.zhusx.kotlin.setOnSingleClickListener
import com.zhusx.kotlin.setTextBold
import com.zhusx.kotlin.startActivity

class GoodsFragment : BaseFragment(), View.OnClickListener {
    /**
     * Cart count arrives as a String; null or "0" hides the badge.
     */
    private lateinit var shopData: LoadData<String>

    /**
     * Right-hand panel adapter; its items are replaced whenever a tab is clicked or the categories
     * reload.
     */
    lateinit var adapter: _BaseRecyclerAdapter<Child>
    private lateinit var categoryData: LoadData<MutableList<GoodsCategoryEntity?>?>
    private lateinit var tabAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity>
    private lateinit var advData: LoadData<MutableList<HomeEntity.BannerAdvert?>?>
    /**
     * Zero-based position of the selected tab in the category list. It is not reset when
     * categories reload, so a reload keeps the same position selected.
     */
    var tabIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because the request listeners and the initial category load use
        // tabAdapter and adapter, lateinit fields that are only assigned in initView.
        initView()
        initRequest()
    }

    private fun initRequest() {
        advData = LoadData(Api.GoodsAdv, this)
        advData._setOnLoadingListener(object: SimpleRequestListener<MutableList<HomeEntity.BannerAdvert?>?>() {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MutableList<HomeEntity.BannerAdvert?>?>) {
                // A null or empty advert list hides the whole banner container instead of leaving
                // an empty pager.
                if (result.data.isNullOrEmpty()) {
                    requireView().findViewById<_FrameLayout>(R.id.layout_banner).setVisibility(View.GONE);
                } else {
                    requireView().findViewById<_FrameLayout>(R.id.layout_banner).setVisibility(View.VISIBLE);
                    // A new pager adapter is built on every successful load rather than updating
                    // the old one; the nullable element list is cast to a non-null element list.
                    requireView().findViewById<_LooperViewPager>(R.id.viewPager).setAdapter(object : _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image, result.data as List<HomeEntity.BannerAdvert>?) {
                        override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: HomeEntity.BannerAdvert) {
                            holder.getView<ImageView>(R.id.iv_image).apply {
                                Glide.with(this)
                                    .load(s.adFrontCoverImage?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                                    .into(this)

                                // The clicked root view is handed to clickAdvert, so each page
                                // opens its own advert.
                                holder.rootView.setOnClickListener {
                                    s.clickAdvert(it)
                                }
                            }
                        }

                    })
                    // The indicator is bound again every time a new adapter is set on the pager.
                    requireView().findViewById<LinePageIndicator>(R.id.indicatorView).setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
                }
            }
        })

        categoryData = LoadData(Api.GoodsCategory, this)
        categoryData._setOnLoadingListener(object : SimpleRequestListener<MutableList<GoodsCategoryEntity?>?>() {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MutableList<GoodsCategoryEntity?>?>) {
                // The tab column always gets the full result, while the panel gets only the
                // children of the entry at tabIndex: with tabIndex 2, the third category's
                // children are shown, and a null entry yields a null child list.
                tabAdapter._setItemToUpdate(result.data)
                adapter._setItemToUpdate((result.data as List<GoodsCategoryEntity?>?).getItemOrNull(tabIndex)?.child)
            }
        })
        // The first category load happens here; onShowFragment loads again only when LoadData
        // reports no cache.
        categoryData._refreshData()

        shopData = LoadData(Api.ShopCarCount, this)
        shopData._setOnLoadingListener(object : SimpleRequestListener<String>() {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String>) {
                // The count is compared as text, so only the exact string "0" counts as empty.
                if (result.data == null || result.data == "0") {
                    requireView().findViewById<_TextView>(R.id.tv_count).setVisibility(View.INVISIBLE);
                } else {
                    requireView().findViewById<_TextView>(R.id.tv_count).setVisibility(View.VISIBLE);
                    requireView().findViewById<_TextView>(R.id.tv_count).setText(result.data)
                }
            }
        })
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_shopCar).setOnClickListener(this)

        // The cart button container is made visible only for a main store account; otherwise it
        // keeps the visibility set in the layout.
        if (UserInfoManager.isStoreMainAccount()) {
            requireView().findViewById<FrameLayout>(R.id.layout_car).setVisibility(View.VISIBLE);
        }

        tabAdapter = object : _BaseRecyclerAdapter<GoodsCategoryEntity>(R.layout.item_list_category_tag) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).setText(s.appletShowName)

                // The tabs right above and below the selected one get rounded corner backgrounds
                if (position - 1 == tabIndex) {
                    // Example with tabIndex 3: row 4 gets ic_category_index_1, row 3
                    // corners_white_left_bg, row 2 ic_category_index_2, and every other row is
                    // transparent.
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_1)
                } else if (position == tabIndex) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.corners_white_left_bg)
                } else if (position + 1 == tabIndex) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_2)
                } else {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(android.R.color.transparent)
                }

                if (position == tabIndex) {
                    holder.rootView.setSelected(true)
                    holder.getView<TextView>(R.id.tv_name).setTextBold(true)
                } else {
                    holder.rootView.setSelected(false)
                    holder.getView<TextView>(R.id.tv_name).setTextBold(false)
                }

                holder.rootView.setOnClickListener {
                    // A click stores the bound position. The whole list is then notified because
                    // the rows next to both the old and the new selection also change background,
                    // not just the clicked row.
                    tabIndex = position
                    notifyDataSetChanged()
                    // The panel switches straight to this tab's children without a new request.
                    adapter._setItemToUpdate(s.child)
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).setAdapter(tabAdapter)


        adapter = object : _BaseRecyclerAdapter<Child>(R.layout.item_list_category) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Child) {
                holder.getView<TextView>(R.id.tv_name).setText(s.appletShowName)
                // Each subcategory row gets its own grid adapter, created on every bind from that
                // row's child list.
                holder.getView<RecyclerView>(R.id.recyclerView).setAdapter(object : _BaseRecyclerAdapter<ChildX>(R.layout.item_grid_category, s.child) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ChildX) {
                        holder.getView<ImageView>(R.id.iv_image).apply {
                            Glide.with(this)
                                .load(s.icon?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).apply {
                                    // The same default icon is used while loading, on a load
                                    // error, and when the icon URL is null.
                                    error(R.drawable.ic_default_category).placeholder(R.drawable.ic_default_category).fallback(R.drawable.ic_default_category)
                                })
                                .into(this)

                            holder.getView<TextView>(R.id.tv_name).text = s.appletShowName
                            holder.rootView.setOnSingleClickListener {
                                // Opens the category screen with the leaf's id under "EXTRA-ID"
                                // and its display name under the standard Android title extra key.
                                startActivity(GoodsCategoryActivity::class.java, "EXTRA-ID" to s.categoryId, "android.intent.extra.TITLE" to s.appletShowName)
                            }
                        }
                    }

                })
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    override fun onShowFragment(isFirst: Boolean) {
        // The cart count is requested only when isChildStoreNoBuyPermission returns false.
        val childStoreNoBuyPermision = UserInfoManager.isChildStoreNoBuyPermission()
        if (childStoreNoBuyPermision==false){
            shopData._refreshData()
        }

        // Categories are reloaded on show only when there is no cached result, but adverts are
        // refreshed every time the fragment is shown.
        if (categoryData._hasCache() == false) {
            categoryData._refreshData()
        }

        advData._refreshData();
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Unlike onShowFragment, becoming unhidden always reloads categories, whether or not a
        // cache exists.
        if (hidden == false) {
            categoryData._refreshData()
        }
    }

    override fun onClick(v: View) {
        // Only the search bar and the cart icon are registered with this listener, in initView.
        when (v.id) {
            R.id.layout_search -> startActivity(GoodsSearchActivity::class.java)
            R.id.iv_shopCar -> startActivity(ShopCarActivity::class.java)
        }
    }

}
