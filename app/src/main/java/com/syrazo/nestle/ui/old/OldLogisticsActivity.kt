/*
 * Shows the logistics timeline for one order, identified by the order number passed in the
 * launching intent. onCreate reads that number, builds the list adapter in initView and then
 * starts the request in initRequest. When the request completes, the listener puts the first
 * entry's name in the header and hands the whole list to the adapter. Each row shows its status
 * text, description, time and a status icon, plus a nested list of carrier entries. Tapping a
 * carrier entry opens OldLogisticsDetailActivity for that tracking number.
 */
package com.syrazo.nestle.ui.old

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.LogisticsTotalEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

class OldLogisticsActivity : BaseActivity() {

    /**
     * Request holder for the order's logistics entries; it is created in initRequest, and its
     * loading listener pushes results into adapter.
     */
    private lateinit var loadData: LoadData<List<LogisticsTotalEntity>>

    /**
     * Order number read from the "EXTRA-ID" extra; it is sent as the request parameter and shown
     * in tv_orderSn.
     */
    private lateinit var orderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_logistics)
        // The !! throws a NullPointerException when the activity is started without an "EXTRA-ID"
        // string extra.
        orderSn = intent.getStringExtra("EXTRA-ID")!!
        // initView runs before initRequest so that adapter is assigned before the request starts
        // and its completion handler reads adapter.
        initView()
        initRequest()
    }

    private fun initRequest() {
        findViewById<TextView>(R.id.tv_orderSn).text = orderSn
        loadData = LoadData(Api.OldLogisticsTotal, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsTotalEntity>>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                // The header takes the first entry's displayName; an empty list gives null through
                // firstOrNull, and the entries are still passed to the adapter below.
                @Suppress("UNCHECKED_CAST")
                this@OldLogisticsActivity.findViewById<TextView>(R.id.tv_name).text = (result.data as List<LogisticsTotalEntity>).firstOrNull()?.displayName
                @Suppress("UNCHECKED_CAST")
                adapter._setItemToUpdate(result.data as List<LogisticsTotalEntity>)
            }
        })
        // Sends the request with the single parameter orderSn; the results come back through
        // __onComplete above.
        loadData._refreshData("orderSn" to orderSn)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<LogisticsTotalEntity>(R.layout.item_list_old_logistics_total) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: LogisticsTotalEntity) {
                // Hides the connector above the first row and the one below the last row. With
                // itemCount 3, row 0 hides v_line1, row 2 hides v_line2 and row 1 shows both. With
                // itemCount 1 only the first branch runs, so that single row keeps v_line2
                // visible.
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

                // Row 0 gets the darker text colour and the plain status icons; every other row
                // uses the lighter colours and the "_1" icon variants.
                if (position == 0) {
                    (holder.getView(com.melvozo.business.R.id.tv_name) as TextView).setTextColor(Color.parseColor("#2A2A2A"))
                    (holder.getView(com.melvozo.business.R.id.tv_message) as TextView).setTextColor(Color.parseColor("#2A2A2A"))
                    // A null displayName becomes "" and, like any unmatched name, falls to
                    // gray_circle.
                    when (t.displayName ?: "") {
                        "已下单" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_8)
                        "已出库" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_2)
                        "已推仓" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_4)
                        "已支付" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_7)
                        "已清关" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_5)
                        "已配货" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_3)
                        "清关中" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_6)
                        "运输中" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_1)
                        "交易关闭" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_close)
                        "交易完成" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_ok)
                        "待确认支付" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_9)
                        else -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.gray_circle)
                    }
                } else {
                    (holder.getView(com.melvozo.business.R.id.tv_name) as TextView).setTextColor(Color.parseColor("#7B7B7B"))
                    (holder.getView(com.melvozo.business.R.id.tv_message) as TextView).setTextColor(Color.parseColor("#9E9E9E"))
                    // Uses the same name-to-icon mapping as row 0, except that "交易关闭" and "交易完成"
                    // use the same drawable in both branches.
                    when (t.displayName ?: "") {
                        "已下单" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_8_1)
                        "已出库" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_2_1)
                        "已推仓" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_4_1)
                        "已支付" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_7_1)
                        "已清关" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_5_1)
                        "已配货" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_3_1)
                        "清关中" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_6_1)
                        "运输中" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_1_1)
                        "交易关闭" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_close)
                        "交易完成" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_ok)
                        "待确认支付" -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.ic_logistics_status_9_1)
                        else -> (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.drawable.gray_circle)
                    }
                }

                (holder.getView(com.melvozo.business.R.id.tv_name) as TextView).text = t.displayName
                (holder.getView(com.melvozo.business.R.id.tv_message) as TextView).text = t.description
                (holder.getView(com.melvozo.business.R.id.tv_date) as TextView).text = t.logTime

                (holder.getView(com.melvozo.business.R.id.recyclerView) as RecyclerView).apply {
                    // Each row gets a fresh child adapter over its own logisticsSummaryList.
                    // Inside it, t refers to the LogisticsSummary, which shadows the outer row
                    // entity.
                    this.adapter = object : _BaseRecyclerAdapter<LogisticsTotalEntity.LogisticsSummary>(R.layout.item_list_old_logistics_total_child, t.logisticsSummaryList) {
                        override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, t: LogisticsTotalEntity.LogisticsSummary) {
                            (viewHolder.getView(com.melvozo.business.R.id.tv_message) as TextView).text = t.providerName
                            (viewHolder.getView(com.melvozo.business.R.id.tv_date) as TextView).text = t.trackNo
                            // The click passes providerName as the title, trackNo under "EXTRA-ID"
                            // and providerCode under a third key, so the detail screen gets the
                            // carrier that was tapped.
                            viewHolder.rootView.setOnClickListener {
                                Intents.internalStartActivity(this@OldLogisticsActivity, OldLogisticsDetailActivity::class.java,
                                        "android.intent.extra.TITLE" to t.providerName,
                                        "EXTRA-ID" to t.trackNo,
                                        "JASJFSALFJSA" to t.providerCode)
                            }
                        }
                    }
                }
            }

            // Supplies layout_empty as this adapter's empty-state layout.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        // Binds the outer adapter to the screen's main list; data arrives later through
        // _setItemToUpdate in the request listener.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


    /**
     * Assigned in initView and read in the request's completion handler; reading it before
     * initView runs throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: _BaseRecyclerAdapter<LogisticsTotalEntity>
}
