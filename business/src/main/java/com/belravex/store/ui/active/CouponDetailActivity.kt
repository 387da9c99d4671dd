/*
 * Shows one coupon's details, fetched by the id in the launching intent, plus an optional list of
 * the goods it applies to. onCreate builds the views, then initRequest sends the detail request.
 * Its completion handler, initData, fills the text fields and, unless the coupon covers all goods,
 * sends a second request for the goods list. That list's results flow through
 * SimpleListRequestListener into the recycler adapter. Selecting a tab switches between two
 * content layouts.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.CouponDetailEntity
import com.belravex.store.entity.active.DetailGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_coupon_detail.*

class CouponDetailActivity : BaseActivity() {
    // The coupon id, sent as "bonusId" in both the detail and the goods requests.
    private lateinit var id: String
    private lateinit var loadData: LoadData<CouponDetailEntity>
    private lateinit var goodsData: LoadData<DetailGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<DetailGoodsEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
        id = intent.getStringExtra("EXTRA-ID")
        // initView must run before initRequest, because initRequest passes the adapter created
        // here to the goods list listener.
        initView()
        initRequest()
    }

    private fun initView() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab, or any position other than 1, falls to the else branch and shows
                // layout_1.
                if (tab?.position == 1) {
                    layout_1.visibility = View.GONE
                    layout_2.visibility = View.VISIBLE
                } else {
                    layout_1.visibility = View.VISIBLE
                    layout_2.visibility = View.GONE
                }
            }
        })
        adapter = object : _BaseRecyclerAdapter<DetailGoodsEntity.Item>(R.layout.item_list_goods_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DetailGoodsEntity.Item) {
                // The shared goods-select row layout has a check icon, which this read-only list
                // hides.
                holder.getView<View>(com.melvozo.business.R.id.iv_check).visibility = View.GONE
                val img = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                Glide.with(img).load(item.goodsSalePictureUrl).into(img)
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥${item.salePrice}"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).text = "¥${item.taxes}"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).text = "¥${item.profit}"
                // Elvis binds tighter than in, so a null tradeType becomes "", matches neither
                // value and keeps the tax row visible. "0" or "3" hide the row with INVISIBLE, so
                // it still keeps its space.
                if (item.tradeType ?: "" in arrayOf("0", "3")) {
                    holder.getView<View>(R.id.layout_tax).visibility = View.INVISIBLE
                } else holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
            }
        }
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.CouponDetail, this)
        loadData._setOnLoadingListener(object : LoadingHelper<CouponDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponDetailEntity>) {
                initData(result.data)
            }
        })
        // Only the detail request is sent here; the goods request waits until initData has seen
        // the coupon's scope.
        loadData._refreshData("bonusId" to id)

        goodsData = LoadData(Api.CouponDetailGoods, this)
        goodsData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, goodsData, adapter))
    }

    private fun initData(data: CouponDetailEntity) {
        tv_name.text = data.bonusName
        tv_price.text = data.bonusValue
        tv_date.text = data.useStartTime + "\n-" + data.useEndTime
        // A threshold that is zero or fails to parse, for example "0.00" or "abc", shows the fixed
        // no-threshold label. Any other value, such as "100", is shown as the raw string.
        if ((data.thresholdValue.toDoubleOrNull() ?: 0.0) == 0.0) tv_full.text = "无门槛"
        else tv_full.text = data.thresholdValue
        // A provideType not listed here leaves tv_provideType unchanged.
        when (data.provideType) {
            "ONLINE" -> tv_provideType.text = "线上领取"
            "EXCHANGE" -> tv_provideType.text = "兑换码"
            "SHARE" -> tv_provideType.text = "分享"
            "ASSIGN" -> tv_provideType.text = "定向发放"
        }
        // "-1" means no per-person limit
        if (data.receiveLimit == "-1") tv_getType.text = "无限制"
        else tv_getType.text = "每人限领" + data.receiveLimit + "张"
        tv_count.text = data.bonusNumber
        tv_note.text = data.remark
        // For this scope, the goods list is hidden and never requested. Otherwise the list is
        // shown and loaded for the same coupon id.
        if (data.suitScopeType == "ALL_MINA_GOODS") {
            smartRefreshLayout.visibility = View.GONE
            layout_allGoods.visibility = View.VISIBLE
        } else {
            smartRefreshLayout.visibility = View.VISIBLE
            layout_allGoods.visibility = View.GONE
            goodsData._refreshData("bonusId" to id)
        }
    }
}
