/*
 * Shows a two-level goods category browser under an advertising banner, loading both lists through
 * LoadData requests that report back to listeners set in initRequest. Category results fill a tab
 * list on one side and the first category's children on the other; each child row holds its own
 * grid of leaf categories, which open GoodsCategoryActivity when tapped. Tapping a tab records its
 * position, restyles every tab and swaps the children shown. The banner container is made visible
 * only when the ad request returns at least one ad. Banner and cart taps open a visitor login
 * dialog rather than any goods screen.
 */
package com.syrazo.nestle.ui.main.temp

import android.content.Intent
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
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsCategoryActivity
import com.syrazo.nestle.ui.goods.GoodsSearchActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget._LooperViewPager
import com.zhusx.core.widget.view._FrameLayout
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.setTextBold

class TempGoodsFragment:BaseFragment() {
    /**
     * Assigned in initRequest, so onShowFragment depends on onViewCreated having already run
     * before it reads either loader.
     */
    private lateinit var categoryData: LoadData<List<GoodsCategoryEntity>>
    private lateinit var advData: LoadData<List<HomeEntity.BannerAdvert>>
    /**
     * Replaced with the first category's children when categories load, and with the tapped
     * category's children on each tab tap.
     */
    lateinit var adapter: _BaseRecyclerAdapter<GoodsCategoryEntity.Child>
    private lateinit var tabAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_goods,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first because the load listeners in initRequest write into tabAdapter and
        // adapter, which would still be unassigned lateinit properties otherwise.
        initView()
        initRequest()
    }

    private fun initRequest() {
        categoryData = LoadData(Api.GoodsCategory, this)
        categoryData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsCategoryEntity>>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsCategoryEntity>>) {
                tabAdapter._setItemToUpdate(result.data)
                // The right-hand list starts on the first category; an empty result passes null
                // instead of a list.
                adapter._setItemToUpdate(result.data.firstOrNull()?.child)
            }
        })
        categoryData._refreshData()

        advData = LoadData(Api.GoodsAdv, this)
        advData._setOnLoadingListener(object : SimpleRequestListener<List<HomeEntity.BannerAdvert>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<HomeEntity.BannerAdvert>>) {
                // A null list and an empty list are treated alike: nothing changes, so the banner
                // keeps whatever visibility it already had.
                if (result.data?.isNotEmpty() == true) {
                    requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.VISIBLE
                    // A new pager adapter is built on every successful load, and onShowFragment
                    // reloads ads each time, so this setup repeats per showing.
                    requireView().findViewById<_LooperViewPager>(R.id.viewPager).adapter =
                        object : _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image, result.data) {
                            override fun bindViewHolder(
                                holder: _ViewsHolder,
                                position: Int,
                                s: HomeEntity.BannerAdvert
                            ) {
                                val ivImage = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                                // The crop runs before the rounding, so the 8dp corners are cut
                                // from the final cropped image; a null cover image passes null to
                                // load.
                                Glide.with(ivImage)
                                    .load(s.adFrontCoverImage?.refererUrl())
                                    .apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(8.dp())
                                            )
                                        )
                                    )
                                    .into(ivImage)

                                // Every banner page does the same thing on tap, whatever ad it
                                // shows.
                                holder.rootView.setOnClickListener {
                                    DialogUtils.showVisitorLogin(requireActivity())
                                }
                            }
                        }
                    // The indicator is bound after the new adapter is set, so it counts the pages
                    // of the current ad list.
                    requireView().findViewById<LinePageIndicator>(R.id.indicatorView)
                        .setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
                }
            }
        })
        advData._refreshData()
    }

    private fun initView() {
        // Both views route to this fragment's onClick, which opens search for the search bar and
        // the visitor login dialog for anything else.
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnClickListener (this)
        requireView().findViewById<ImageView>(R.id.iv_shopCar).setOnClickListener (this)
        // The cart area is only switched to visible here, for a store main account; otherwise it
        // keeps the layout's own visibility.
        if (UserInfoManager.isStoreMainAccount()) {
            requireView().findViewById<FrameLayout>(R.id.layout_car).visibility = View.VISIBLE
        }

        tabAdapter = object : _BaseRecyclerAdapter<GoodsCategoryEntity>(R.layout.item_list_category_tag) {
            // Position of the selected tab; it starts at 0 to match the first category that the
            // load listener shows.
            var index: Int = 0
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryEntity) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.appletShowName

                // Styling depends on distance from the selection. With index 2: position 1 gets
                // ic_category_index_2, position 2 the white left-rounded background, position 3
                // ic_category_index_1, and every other row is transparent.
                if (position - 1 == index) {
                    //当前索引的下一个item
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_1)
                } else if (position == index) {
                    //当前选中item
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.corners_white_left_bg)
                } else if (position + 1 == index) {
                    //当前索引的上一个item
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_2)
                } else {
                    //其它item
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(android.R.color.transparent)
                }

                // Selection state and bold text follow only the selected row, separately from the
                // neighbour backgrounds above.
                if (position == index) {
                    holder.rootView.isSelected = true
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setTextBold(true)
                } else {
                    holder.rootView.isSelected = false
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setTextBold(false)
                }

                // The listener captures the position from this bind; notifyDataSetChanged rebinds
                // every row, which refreshes these listeners too.
                holder.rootView.setOnClickListener {
                    index = position
                    // A full refresh is needed because the old and new selections and their
                    // neighbours (up to six rows) all change background.
                    notifyDataSetChanged()
                    adapter._setItemToUpdate(s.child)
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        adapter = object : _BaseRecyclerAdapter<GoodsCategoryEntity.Child>(R.layout.item_list_category) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryEntity.Child) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.appletShowName
                // Each bind builds a fresh nested adapter over this child's own leaf list, so
                // recycled rows never keep another child's grid.
                holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<GoodsCategoryEntity.ChildX>(R.layout.item_grid_category, s.child) {
                        override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: GoodsCategoryEntity.ChildX) {
                            val ivImage = holder2.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                            Glide.with(ivImage)
                                .load(s2.icon?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            RoundedCorners(8.dp())
                                        )
                                    )
                                        .error(R.drawable.ic_default_category)
                                        .placeholder(R.drawable.ic_default_category)
                                        .fallback(R.drawable.ic_default_category)
                                )
                                .into(ivImage)
                            holder2.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s2.appletShowName
                            holder2.rootView.setOnClickListener {
                                // The leaf's categoryId goes under "EXTRA-ID" and its display name
                                // under Intent.EXTRA_TITLE.
                                Intents.internalStartActivity(
                                    this@TempGoodsFragment,
                                    GoodsCategoryActivity::class.java, "EXTRA-ID" to s2.categoryId, Intent.EXTRA_TITLE to s2.appletShowName
                                )
                            }
                        }
                    }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Categories are refetched only when the loader has no cached result, while ads are
        // refetched on every showing.
        if (!categoryData._hasCache()) {
            categoryData._refreshData()
        }
        advData._refreshData()
    }

    override fun onClick(v: View) {
        // The search bar opens the search screen with SOURCE "2"; every other view registered with
        // this listener, such as the cart icon, gets the visitor login dialog.
        if (v.id == com.melvozo.business.R.id.layout_search) {
            Intents.internalStartActivity(this, GoodsSearchActivity::class.java, "SOURCE" to "2")
        } else {
            DialogUtils.showVisitorLogin(requireActivity())
        }
    }
}
