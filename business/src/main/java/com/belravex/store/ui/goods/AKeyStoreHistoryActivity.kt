/*
 * Lists the log entries returned by Api.ShelfLog in a pull-to-refresh RecyclerView. onCreate
 * builds the adapter first, then the request. SimpleListRequestListener ties together the refresh
 * layout, the LoadData request and the adapter, and a refresh is started once setup is done. Each
 * row shows the operation's date, category, trade mode, brand and content. The value column is
 * formatted according to the operation type and the income type.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.AKeyHistoryEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlinx.android.synthetic.main.activity_akey_store_history.*

class AKeyStoreHistoryActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<AKeyHistoryEntity.Page>
    private lateinit var loadData: LoadData<AKeyHistoryEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_akey_store_history)
        // initRequest passes the lateinit adapter to the listener, so calling it before initView
        // would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.ShelfLog, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AKeyHistoryEntity.Page>(R.layout.item_list_akey_history) {

            // Supplies the layout the adapter shows when the list holds no entries.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AKeyHistoryEntity.Page) {
                holder.getView<TextView>(R.id.tv_date).text = item.operatorTime
                holder.getView<TextView>(R.id.tv_category).text = item.operatorGoodsType
                holder.getView<TextView>(R.id.tv_tradeMode).text = item.operatorTradeType
                holder.getView<TextView>(R.id.tv_logo).text = item.operatorBrand
                holder.getView<TextView>(R.id.tv_log).text = item.operatorContent

                // The value text depends on operatorType. Type "1" shows operatorValue, and for
                // RATIO a percent sign is added, so "15" becomes "15%". Type "2" clears the value,
                // and type "3" shows a fixed label. Any other operatorType leaves tv_value as it
                // was.
                when (item.operatorType) {
                    "1" -> {
                        // An incomeType other than PROFIT, FIXED or RATIO leaves tv_value
                        // untouched for this row.
                        when (item.incomeType) {
                            "PROFIT" -> {
                                holder.getView<TextView>(R.id.tv_value).text = item.operatorValue
                            }
                            "FIXED" -> {
                                holder.getView<TextView>(R.id.tv_value).text = item.operatorValue
                            }
                            "RATIO" -> {
                                holder.getView<TextView>(R.id.tv_value).text = item.operatorValue + "%"
                            }
                        }

                    }
                    "2" -> {
                        holder.getView<TextView>(R.id.tv_value).text = ""
                    }
                    "3" -> {
                        holder.getView<TextView>(R.id.tv_value).text = "详情"
                    }
                }
            }
        }
        // The list view is looked up by id and given the adapter that the listener from
        // initRequest fills.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }
}
