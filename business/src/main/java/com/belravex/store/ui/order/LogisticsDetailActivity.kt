/*
 * Shows the tracking timeline for one shipment. onCreate reads the provider name, tracking number
 * and provider code from intent extras, then initRequest queries Api.LogisticsDetail with the code
 * and number. LoadingHelper is bound to layout_context and loadData, and on success initData fills
 * the header and sets a timeline list whose first and last rows are drawn differently from the
 * middle ones.
 */
package com.belravex.store.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.LogisticsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_order_logistics.*

class LogisticsDetailActivity : BaseActivity() {


    private lateinit var providerCode: String
    private lateinit var trackNo: String
    private lateinit var providerName: String

    private lateinit var loadData: LoadData<List<LogisticsEntity.TrackingInfo>>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)

        providerName = intent.getStringExtra(Intent.EXTRA_TITLE)
        trackNo = intent.getStringExtra("EXTRA-ID")
        // The provider code uses the same extra key LogisticsCompanyActivity uses when returning a
        // chosen company.
        providerCode = intent.getStringExtra("JASJFSALFJSA")

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogisticsDetail, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity.TrackingInfo>>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsEntity.TrackingInfo>>) {
                initData(result.data)
            }
        })

        // Only providerCode and trackNo go to the server; providerName is kept for the header
        // alone.
        loadData._refreshData("providerCode" to providerCode, "trackNo" to trackNo)
    }

    private fun initData(data: List<LogisticsEntity.TrackingInfo>) {
        // The header is filled only on success, so it stays empty while loading or after a failed
        // request.
        tv_name.text = providerName
        tv_no.text = trackNo

        // Each successful load builds a new adapter, replacing any earlier one instead of updating
        // it.
        recyclerView.adapter = object : BaseRecyclerAdapter<LogisticsEntity.TrackingInfo>(R.layout.item_list_order_logistics, data) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: LogisticsEntity.TrackingInfo) {
                // For three entries, position 0 gets the theme colour with its upper line hidden,
                // position 2 (itemCount - 1) gets the driver colour with its lower line hidden,
                // and position 1 shows both lines; with a single entry only the first branch
                // applies, so its lower line stays visible.
                if (position == 0) {
                    holder.getView<ImageView>(R.id.iv_step).setImageResource(R.color.theme)
                    holder.getView<View>(R.id.v_line1).visibility = View.GONE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                } else if (position == itemCount - 1) {
                    holder.getView<ImageView>(R.id.iv_step).setImageResource(R.color.driver)
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.GONE
                } else {
                    holder.getView<ImageView>(R.id.iv_step).setImageResource(R.color.driver)
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                }
                holder.getView<TextView>(R.id.tv_message).text = s.content
                holder.getView<TextView>(R.id.tv_date).text = s.time
            }
        }
    }
}
