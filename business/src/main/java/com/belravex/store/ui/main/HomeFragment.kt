package com.belravex.store.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.google.android.material.appbar.AppBarLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.melvozo.business.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.entity.home.HomeEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.goods.BrandActivity
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.GoodsControlActivity
import com.belravex.store.ui.goods.MaterialTabActivity
import com.belravex.store.ui.goods.NewGoodsActivity
import com.belravex.store.ui.goods.SearchGoodsActivity
import com.belravex.store.ui.goods.TrainListActivity
import com.belravex.store.ui.more.MessageActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.CoverModeTransformer
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._HFRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_main_home.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment : BaseFragment() {

    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var tabAdapter: _BaseRecyclerAdapter<HomeEntity.Banner>
    private lateinit var goodsData: LoadData<GoodsEntity>
    private lateinit var goodsAdapter: GoodsAdapter
    var selectIndex: Int = 0
    private lateinit var unReadCountData: LoadData<Int>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initRequest()

    }

    /**
     * Must run after initView, because the goods listener takes goodsAdapter and the home listener
     * ends in initData, which uses tabAdapter.
     */
    private fun initRequest() {
        goodsData = LoadData(Api.GoodsListForAdvert, this)
        goodsData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, goodsData, goodsAdapter))
        unReadCountData = LoadData<Int>(Api.MessageCount,this).apply {
            _setOnLoadingListener(object: SimpleRequestListener<Int>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Int>) {
                    // Any count above zero shows the red point; zero or less hides it.
                    if(result.data>0){
                        iv_redPoint.visibility = View.VISIBLE
                    } else{
                        iv_redPoint.visibility = View.GONE
                    }

                }
            })
        }
        unReadCountData._refreshData()
        homeData = LoadData(Api.Home, this)
        // The home load is what later fills the tabs and starts the first goods load through
        // initData.
        homeData._setOnLoadingListener(object:
            SimpleRefreshRequestListener<HomeEntity>(smartRefreshLayout,homeData ){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<HomeEntity>) {
                initData(result.data)
            }
        })
        homeData._refreshData()
    }

    private fun initView() {
        tv_moreBrand.setOnClickListener(this)
        layout_search.setOnClickListener(this)
        iv_message.setOnClickListener(this)
        tv_bond.setOnClickListener(this)
        tv_control.setOnClickListener(this)
        tv_general.setOnClickListener(this)
        tv_material.setOnClickListener(this)
        tv_train.setOnClickListener(this)
        iv_top.setOnClickListener(this)


        iv_liveLogo.apply {
            Glide.with(this).load(R.drawable.ic_home_live_logo).into(this)
        }

        // The tag marks whether the tab bar currently has the gray background
        appBarLayout.addOnOffsetChangedListener(object:AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(layout: AppBarLayout?, i: Int) {
                if(i == - recyclerViewTab.top){
                    if(recyclerViewTab.tag!=null){
                        recyclerViewTab.setBackgroundColor(Color.WHITE)
                        recyclerViewTab.tag = null
                    }
                } else {
                    if(recyclerViewTab.tag==null){
                        recyclerViewTab.setBackgroundResource(R.color.bg_gray)
                        recyclerViewTab.tag = ""
                    }
                }
            }
        })

        tabAdapter = object : _BaseRecyclerAdapter<HomeEntity.Banner>(R.layout.item_list_home_name) {
            override fun bindViewHolder(holder: _ViewHolder, postion: Int, s: HomeEntity.Banner) {
                holder.getView<TextView>(R.id.tv_name).text = s.advertName

                // The selected tab gets 18dip black text and a visible underline; others get 13dip
                // gray. INVISIBLE keeps the underline's space, so row height stays the same either
                // way.
                if (selectIndex == postion) {
                    holder.getView<View>(R.id.iv_line).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
                    holder.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_black)
                } else {
                    holder.getView<View>(R.id.iv_line).visibility = View.INVISIBLE
                    holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
                    holder.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_gray)
                }

                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Collapses the header by the height of layout_top plus 5dp, so the tab
                        // bar stays in view above the goods list.
                        scrollToTop(-(layout_top.height)-requireActivity().dip(5))
                        refreshGoods(s, postion)

                    }
                })

            }
        }
        recyclerViewTab.adapter = tabAdapter

        goodsAdapter = GoodsAdapter(activity!!)
        // Wrapped so the logo footer can follow the goods items.
        val adapter = _HFRecyclerAdapter(goodsAdapter)
        val imageView = ImageView(activity).apply {
            setImageResource(R.drawable.ic_company_logo)
            setPadding(requireActivity().dip(15),requireActivity().dip(15),requireActivity().dip(15),requireActivity().dip(15))
        }

        adapter.addFooterView(imageView)
        recyclerViewGoods.adapter = adapter

    }

    private fun initData(data:HomeEntity) {
        // Load-more is turned on only once home data has arrived.
        smartRefreshLayout.setEnableLoadMore(true)
        viewPager.run {
            setPageTransformer(true, CoverModeTransformer(this));
            adapter = object :
                _BasePagerAdapter<HomeEntity.Banner>(R.layout.item_page_image, data.banner) {
                override fun bindViewHolder(
                    holder: _ViewsHolder,
                    position: Int,
                    s: HomeEntity.Banner
                ) {
                    val ivImage = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(ivImage).load(s.appThumbImg).apply(
                        RequestOptions.bitmapTransform(RoundedCorners(ivImage.context!!.dip(8)))
                    ).into(ivImage)
                    holder.rootView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            s.gotoPage(activity!!)
                        }
                    })
                }
            }
        }

        indicatorView.setupWithViewPager(viewPager)

        // Only the first live entry is used; with a null or empty list, layout_promotion's
        // visibility is left as it was.
        data.live?.firstOrNull()?.run {
            layout_promotion.visibility = View.VISIBLE
            iv_promotion.apply {
                Glide.with(this).load(appThumbImg).apply(RequestOptions.bitmapTransform(RoundedCorners(context!!.dip(8)))).into(this)
            }

            iv_promotion.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Visitors are sent to registration before the live screen opens.
                    if (UserInfoManager.isVisitor()) {
                        DialogUtils.showVisitorsToRegister(activity!!)
                        return
                    }
                    startActivity<LiveActivity>()
                }

            })

        }


        // At most three spread entries are shown (iv_ad1 to iv_ad3); later ones are ignored. A
        // slot with no entry keeps whatever image and listener it had before.
        if (data.spread.isNullOrEmpty()) {
            layout_ad.visibility = View.GONE
        } else {
            layout_ad.visibility = View.VISIBLE
            val b = data.spread.getOrNull(0)
            if (b != null) {
                iv_ad1.apply {
                    Glide.with(this).load(b.appThumbImg).apply(RequestOptions.bitmapTransform(RoundedCorners(context!!.dip(8)))).into(this)
                }
                iv_ad1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        b.gotoPage(activity!!)
                    }

                })
            }

            val b2 = data.spread.getOrNull(1)
            if (b2 != null) {
                iv_ad2.apply {
                    Glide.with(this).load(b2.appThumbImg).apply(RequestOptions.bitmapTransform(RoundedCorners(context!!.dip(8)))).into(this)
                }
                iv_ad2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        b2.gotoPage(activity!!)
                    }

                })
            }

            val b3 = data.spread.getOrNull(2)
            if (b3 != null) {
                iv_ad3.apply {
                    Glide.with(this).load(b3.appThumbImg).apply(RequestOptions.bitmapTransform(RoundedCorners(context!!.dip(8)))).into(this)
                }
                iv_ad3.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        b3.gotoPage(activity!!)
                    }

                })
            }
        }

        recyclerViewLogo.adapter = object :
            _BaseRecyclerAdapter<HomeEntity.Banner>(R.layout.item_list_home_logo, data.brand) {
            override fun bindViewHolder(holder: _ViewHolder, postion: Int, s: HomeEntity.Banner) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this).load(s.appThumbImg).apply(RequestOptions.bitmapTransform(RoundedCorners
                        (context!!.dip(8)))).into(this)
                }

                holder.getView<ImageView>(R.id.iv_image).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        s.gotoPage(activity!!)
                    }

                })
            }
        }

        tabAdapter._setItemToUpdate(data.more)

        // data.more must hold at least selectIndex + 1 entries. On a refresh this reloads the tab
        // that was selected before, not always the first one.
        refreshGoods(data.more[selectIndex], selectIndex)
    }

    /**
     * selectIndex and the tab highlight change only inside the block given to refreshDataForExtra,
     * not at the moment of the tap.
     */
    fun refreshGoods(s: HomeEntity.Banner, postion: Int) {
        refreshDataForExtra(
            goodsData,
            "advertJumpResource" to s.jumpResource,
            "advertJumpType" to s.jumpType
        ) {
            selectIndex = postion
            tabAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.tv_moreBrand -> {
                startActivity<BrandActivity>()
            }
            R.id.layout_search -> {
                startActivity<SearchGoodsActivity>()
            }
            R.id.iv_message -> {
                // Request code 55 is matched in onActivityResult to refresh the unread count.
                startActivityForResult<MessageActivity>(55)
            }
            R.id.tv_control -> {

                // Visitors are checked first, so they see the register dialog rather than the
                // review toast.
                if (UserInfoManager.isVisitor()) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }

                // Only the exact string "10" passes. A missing vStore or shopVO gives null here,
                // which also blocks.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }

                startActivity<GoodsControlActivity>()
            }
            R.id.tv_general -> {

                if (UserInfoManager.isVisitor()) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }

                // Same two gates as tv_control: visitor first, then store status "10".
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }

                startActivity<NewGoodsActivity>()

            }
            R.id.tv_train -> {
                startActivity<TrainListActivity>()
            }
            R.id.tv_bond ->{
                startActivity<CategoryActivity>("ASDA" to "2")
            }
            R.id.tv_material -> startActivity<MaterialTabActivity>()
            R.id.iv_top -> {
                scrollToTop(0)
            }
        }
    }

    /**
     * topValue is the app bar offset to set directly: 0 expands fully, negative values collapse it
     * by that many pixels. If the app bar's behavior is not an AppBarLayout.Behavior, only the
     * list scroll happens.
     */
    fun scrollToTop(topValue:Int) {
        recyclerViewGoods.scrollToPosition(0)
        val behavior = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        (behavior.behavior as? AppBarLayout.Behavior)?.run {
            setTopAndBottomOffset(topValue)
            // Only a full expand is also animated through setExpanded.
            if(topValue==0){
                appBarLayout.setExpanded(true,true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            55 -> {
                // Reloads on return from MessageActivity whatever the resultCode.
                unReadCountData._reLoadData(true)
            }
        }
    }

}
