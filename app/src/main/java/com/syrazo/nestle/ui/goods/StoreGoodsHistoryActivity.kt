/*
 * Shows the store's markup change history as a paged list, filtered by goods name. The adapter is
 * built first because the list listener takes it, and then the first load runs with no keyword.
 * Each row shows the change time, the goods name and id, a bold red markup message worded by
 * priceType, and a status label. refreshData is the single entry point for reloading, and it also
 * remembers the keyword used.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.PriceChangeHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Span

/**
 * 门店加价历史
 */
class StoreGoodsHistoryActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<PriceChangeHistoryEntity.Item>
    private lateinit var loadData: LoadData<PriceChangeHistoryEntity>
    /**
     * Null when the screen opens, so the first request sends goodsName as null.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_goods_history)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<PriceChangeHistoryEntity>(Api.PriceChangeHistory, this)
            .apply {
                this._setOnLoadingListener(
                    SimpleListRequestListener(
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                        this,
                        adapter
                    )
                )
            }

        // Starts the initial load; the list listener fills the adapter with the result.
        refreshData(keyword)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<PriceChangeHistoryEntity.Item>(
            R.layout.item_list_goods_history
        ) {
            // Gives the list its own layout to show when there are no records.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: PriceChangeHistoryEntity.Item) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = "修改时间：${item.createTime}"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = item.goodsName
                holder.getView<TextView>(com.melvozo.business.R.id.tv_code).text = item.goodsId
                // Type "1" adds the 元 unit, type "2" adds %, and any other type shows the raw
                // value with no unit; for example, type "2" with value "5" ends in a bold red
                // "5%".
                if (item.priceType == "1") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = _Span
                        .newSpan("加价金额设置为")
                        .append(item.priceValue + "元").setStyle(Typeface.BOLD)
                        .setTextColor(Color.parseColor("#FF5A5A"))
                        .build()
                } else if (item.priceType == "2") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = _Span
                        .newSpan("加价比例设置为")
                        .append(item.priceValue + "%").setStyle(Typeface.BOLD)
                        .setTextColor(Color.parseColor("#FF5A5A"))
                        .build()
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_message).text = _Span
                        .newSpan("加价设置为")
                        .append(item.priceValue).setStyle(Typeface.BOLD)
                        .setTextColor(Color.parseColor("#FF5A5A"))
                        .build()
                }

                // A null status is treated as empty, so it falls to the last branch, which shows
                // no label text.
                val status = item.status ?: ""
                if (status == "1") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "生效中"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).setTextColor(resources.getColor(R.color.font_themeBlack))
                } else if (status == "0") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "已失效"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).setTextColor(resources.getColor(R.color.font_gray))
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = ""
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * Stores the keyword so later reloads can use it, then reloads the list filtered by goods
     * name.
     */
    fun refreshData(keyword: String?) {
        this.keyword = keyword
        loadData._refreshData("goodsName" to keyword)
    }
}
