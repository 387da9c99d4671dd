/*
 * Shows the details of one discount activity. onCreate reads the activity id from the intent,
 * builds the views and then requests the detail. When the detail arrives, initData fills in the
 * text fields. Only when the activity targets specific goods does initData start a second request,
 * whose list feeds the recycler adapter through a list listener. A tab layout switches between two
 * content panels.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.DetailGoodsEntity
import com.belravex.store.entity.active.DiscountDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class DiscountDetailActivity : BaseActivity() {

    private lateinit var loadData: LoadData<DiscountDetailEntity>
    private lateinit var goodsData: LoadData<DetailGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<DetailGoodsEntity.Item>
    /**
     * Activity id from the "EXTRA-ID" extra, sent as "id" in the detail request and as
     * "discountActivityId" in the goods request.
     */
    private lateinit var id: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_detail)
        id = intent.getStringExtra("EXTRA-ID")
        // initView must run before initRequest because the goods listener is built with the
        // adapter created there.
        initView()
        initRequest()
    }

    private fun initView() {


        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab at position 1 shows layout_2 and hides layout_1; any other position,
                // including a null tab, shows layout_1 instead.
                if (tab?.position == 1) {
                    findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
                }
            }
        })

        adapter = object : _BaseRecyclerAdapter<DetailGoodsEntity.Item>(R.layout.item_list_goods_select) {


            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: DetailGoodsEntity.Item) {

                // The shared item layout has a selection check icon, which is hidden here because
                // this list only displays goods.
                holder.getView<View>(R.id.iv_check).visibility = View.GONE
                val iv = holder.getView<View>(R.id.iv_image) as ImageView
                Glide.with(iv).load(s.goodsSalePictureUrl).into(iv)

                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${s.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profit}"
                // A tradeType of "0" or "3" hides the tax row with INVISIBLE, so the row keeps its
                // space; a null tradeType becomes "" and falls to the visible branch.
                when(s.tradeType ?:""){
                    "0" ,"3"-> holder.getView<View>(R.id.layout_tax).visibility = View.INVISIBLE
                    else -> holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                }
            }

            // Layout the adapter shows when it has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.DiscountDetail, this)
        // LoadingHelper is given layout_context and loadData; on completion the parsed detail is
        // handed to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<DiscountDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<DiscountDetailEntity>) {
                initData(result.data)
            }
        })


        // The detail request fires at once, while the goods request waits for its result.
        loadData._refreshData("id" to id)

        goodsData = LoadData(Api.DiscountDetailGoods, this)
        // goodsData gets its listener here but is only requested from initData; the listener fills
        // the adapter and drives the refresh layout.
        goodsData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), goodsData, adapter))
    }

    private fun initData(data: DiscountDetailEntity) {
        findViewById<TextView>(R.id.tv_name).text = data.activityName
        findViewById<TextView>(R.id.tv_desc).text = data.activityRuleDesc
        // Start and end are split over two lines with a leading dash, so start "A" and end "B"
        // show as "A", then "-B".
        findViewById<TextView>(R.id.tv_date).text = "${data.startTime}\n-${data.endTime}"
        // Only "GOODS" shows and loads the goods list; any other suitableType, including null,
        // hides the list and shows layout_allGoods instead.
        if (data.suitableType == "GOODS") {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.GONE
            goodsData._refreshData("discountActivityId" to id)
        } else {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.VISIBLE
        }
    }
}
