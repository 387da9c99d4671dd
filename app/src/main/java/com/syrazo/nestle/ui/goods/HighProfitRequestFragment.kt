/*
 * Shows a paged list of rule groups, each with its own nested list of goods, loaded through one
 * LoadData for the HighProfitGroupGoods API. onViewCreated runs initView before initRequest, so
 * the adapter and the refresh listeners exist before the first _refreshData result arrives.
 * Pull-to-refresh replaces the whole group list. Load-more merges a page whose first group has the
 * same ruleId as the last shown group into that group. The confirm button opens
 * HighProfitRequestActivity with request code 11, and an OK result from it reloads the list as a
 * refresh.
 */
package com.syrazo.nestle.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.syrazo.nestle.entity.ControlGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.hideEndPrice
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

//高利润申请
class HighProfitRequestFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_profit_request, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because onLoadComplete writes into the lateinit adapter, which
        // would throw if a result arrived before it was assigned.
        initView()
        initRequest()
    }

    /**
     * Assigned in initRequest; the refresh and load-more listeners set up in initView read it only
     * when a gesture fires, which is after initRequest has run.
     */
    private lateinit var loadData: LoadData<ControlGoodsEntity>

    private fun initRequest() {
        loadData = LoadData(Api.HighProfitGroupGoods, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<ControlGoodsEntity>() {
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<ControlGoodsEntity>?, flag: Boolean, message: String) {
                // request.isRefresh tells which of the two SmartRefreshLayout animations was
                // started, so only that one is stopped.
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
                showToast(message)
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ControlGoodsEntity>) {
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    //接下来对分组进行特殊处理, 下拉重载 组只覆盖
                    adapter._setItemToUpdate(result.data.pageList)
                } else {
                    // On load-more, only a non-empty page changes the list and stops the load-more
                    // indicator in this branch.
                    result.data.pageList?.let { pageList ->
                        if (!pageList.isNullOrEmpty()) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                            val first = pageList.firstOrNull()
                            val last = adapter.listData.last()
                            // 同一分组的下一页商品并入已有的最后一组
                            if (last?.ruleId == first?.ruleId) {
                                // Example: shown groups [A, B] and page [B2, C], where B2 has the
                                // same ruleId as B; B2's goods are appended into B, then C is
                                // added, giving [A, B with B2's goods, C]. notifyDataSetChanged is
                                // needed because listData was changed directly rather than through
                                // the adapter's update helpers.
                                last.goodsList.addAll(first!!.goodsList)
                                // subList(1, size) skips the first group, which was just merged; a
                                // one-group page adds nothing more.
                                if (pageList.size > 1) {
                                    adapter.listData.addAll(pageList.subList(1, pageList.size))
                                }
                                adapter.notifyDataSetChanged()
                            } else {
                                // A different ruleId means the page starts a new group, so all of
                                // its groups are appended as they are.
                                adapter._addItemToUpdate(result.data.pageList)
                            }
                        }
                    }
                }

                //没有下一页了
                if (result.data.hasNextPage(request.currentPage + 1)) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(true)
                }
            }
        })
        // Starts the first page load; its result goes to the listener above.
        loadData._refreshData()
    }

    private lateinit var adapter: _BaseRecyclerAdapter<ControlGoodsEntity.Item>

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // A false result from _reLoadData is treated as no load taking place, so the refresh
            // indicator is stopped here rather than in the listener.
            if (!loadData._reLoadData(true)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (!loadData._reLoadData(false)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        adapter = object : _BaseRecyclerAdapter<ControlGoodsEntity.Item>(R.layout.item_list_profit_group) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            // Each group row gets a fresh nested adapter over item.goodsList, so goods merged into
            // a group show up when that row is rebound.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ControlGoodsEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = item.ruleName
                holder.getView<TextView>(R.id.tv_date).text = "失效时间：" + item.end
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<ControlGoodsEntity.Goods>(R.layout.item_list_profit_group_goods, item.goodsList) {
                    override fun bindViewHolder(holder: _ViewHolder, pos: Int, data: ControlGoodsEntity.Goods) {
                        // The selection check mark is always hidden in this list.
                        holder.getView<ImageView>(R.id.iv_check).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_image).run {
                            Glide.with(this)
                                .load(data.frontCoverImage?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp)))).into(this)
                        }
                        // tradeModeCode "1" puts the tag image span before the name. Both branches
                        // format the price the same way: one price when min equals max, otherwise
                        // "min ~ max".
                        if (data.tradeModeCode == "1") {
                            holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("模式").setImage(R.drawable.ic_goods_trade_tag).append(" " + data.goodsName).build()
                            if (data.priceVipMin == data.priceVipMax) {
                                holder.getView<TextView>(R.id.tv_price).text = "¥" + data.priceVipMin.hideEndPrice()
                            } else {
                                holder.getView<TextView>(R.id.tv_price).text = "¥" + data.priceVipMin.hideEndPrice() + " ~ " + data.priceVipMax.hideEndPrice()
                            }
                        } else {
                            holder.getView<TextView>(R.id.tv_name).text = data.goodsName
                            if (data.priceVipMin == data.priceVipMax) {
                                holder.getView<TextView>(R.id.tv_price).text = "¥" + data.priceVipMin.hideEndPrice()
                            } else {
                                holder.getView<TextView>(R.id.tv_price).text = "¥" + data.priceVipMin.hideEndPrice() + " ~ " + data.priceVipMax.hideEndPrice()
                            }
                        }

                        val price = data.price
                        // A blank price shows "原价¥" with nothing after it. A numeric string is
                        // formatted by _Doubles.format to two places, and a non-numeric string is
                        // shown as it is.
                        holder.getView<TextView>(R.id.tv_market).text = "原价¥" + (if (price.isNullOrBlank()) "" else price.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) }
                            ?: price)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Request code 11 must match the check in onActivityResult.
                Intents.internalStartActivityForResult(this, HighProfitRequestActivity::class.java, 11)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from that activity triggers a refresh, which replaces all groups.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            loadData._reLoadData(true)
        }
    }

}
