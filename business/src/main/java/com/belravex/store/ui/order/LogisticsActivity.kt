/*
 * Shows the tracking timeline of one order, whose order number arrives in the launching intent
 * under "EXTRA-ID". onCreate inflates the layout and reads that number, then builds the list
 * adapter before starting the request, because the request's completion callback writes into the
 * adapter field. Each timeline row shows a status label, a description, a time, an icon chosen
 * from the label and from whether the row is first, and a nested list of shipments. Tapping a
 * shipment opens LogisticsDetailActivity with its provider and tracking number.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_logistics.*
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class LogisticsActivity : BaseActivity() {

    /**
     * Set once in onCreate from the intent; it is both shown on screen and sent as the "orderSn"
     * request parameter.
     */
    private lateinit var orderSn: String
    /**
     * Created in initRequest, so nothing may touch it before that call.
     */
    private lateinit var loadData: LoadData<List<LogisticsTotalEntity>>
    /**
     * Created in initView; initRequest's callback fills it, which is why initView must run first.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<LogisticsTotalEntity>

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<LogisticsTotalEntity>(R.layout.item_list_logistics_total) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, entity: LogisticsTotalEntity) {
                // These connector lines give the timeline open ends: the first row hides the upper
                // line and the last row hides the lower one. With a single item, position 0
                // matches first, so only the upper line is hidden.
                if (position == 0) {
                    holder.getView<View>(R.id.v_line1).visibility = View.GONE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                } else if (position == itemCount - 1) {
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                }
                // The first row uses the plain icon set and later rows use the matching "_1" set.
                // A null label is treated as empty and, like any unlisted label, falls to
                // gray_circle. The closed and completed states use the same icon in both sets.
                if (position == 0) when (entity.displayName ?: "") {
                    "已下单" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_8
                    "已出库" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_2
                    "已推仓" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_4
                    "已支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_7
                    "已清关" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_5
                    "已配货" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_3
                    "清关中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_6
                    "运输中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_1
                    "交易关闭" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_close
                    "交易完成" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_ok
                    "待确认支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_9
                    else -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.gray_circle
                }
                else when (entity.displayName ?: "") {
                    "已下单" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_8_1
                    "已出库" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_2_1
                    "已推仓" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_4_1
                    "已支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_7_1
                    "已清关" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_5_1
                    "已配货" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_3_1
                    "清关中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_6_1
                    "运输中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_1_1
                    "交易关闭" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_close
                    "交易完成" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_ok
                    "待确认支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_9_1
                    else -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.gray_circle
                }
                holder.getView<TextView>(R.id.tv_name).text = entity.displayName
                holder.getView<TextView>(R.id.tv_message).text = entity.description
                holder.getView<TextView>(R.id.tv_date).text = entity.logTime
                // A new nested adapter is built on every bind from this row's
                // logisticsSummaryList. Its parameter entity shadows the outer row entity, so
                // inside it means one shipment.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<LogisticsTotalEntity.LogisticsSummary>(R.layout.item_list_logistics_total_child, entity.logisticsSummaryList) {
                    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, entity: LogisticsTotalEntity.LogisticsSummary) {
                        viewHolder.getView<TextView>(R.id.tv_message).text = entity.providerName
                        viewHolder.getView<TextView>(R.id.tv_date).text = entity.trackNo
                        viewHolder.rootView.setOnClickListener {
                            // Passes the provider name as the title, the tracking number under
                            // "EXTRA-ID", and providerCode under the third key; the detail screen
                            // must read these same keys.
                            startActivity<LogisticsDetailActivity>("android.intent.extra.TITLE" to entity.providerName, "EXTRA-ID" to entity.trackNo, "JASJFSALFJSA" to entity.providerCode)
                        }
                    }
                }
            }
        }
        // This is the activity-level list from the synthetic layout import, not the per-row
        // recyclerView found through holder.
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        tv_orderSn.text = orderSn
        loadData = LoadData(Api.LogisticsTotal, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsTotalEntity>>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                // The header shows the label of the first entry, the same row that gets the plain
                // icon; an empty result leaves the header blank.
                tv_name.text = result.data.firstOrNull()?.displayName
                adapter._setItemToUpdate(result.data)
            }
        })
        // Starts the request with the order number as its only parameter.
        loadData._refreshData("orderSn" to orderSn)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics)
        // The launching intent must carry this extra, because assigning a missing (null) value to
        // the non-null lateinit field throws.
        orderSn = intent.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }
}
