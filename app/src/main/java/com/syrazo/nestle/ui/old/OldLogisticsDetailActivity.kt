/*
 * Shows the tracking history of one shipment as a vertical timeline. onCreate reads the provider
 * name, tracking number and provider code from the launching Intent. initRequest then asks
 * Api.OldLogisticsDetail for the entries, sending the code and the number as parameters. When the
 * request completes, initData fills the header with the name and number and binds the returned
 * list to the RecyclerView, drawing each entry as one step of the timeline.
 */
package com.syrazo.nestle.ui.old

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldLogisticsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class OldLogisticsDetailActivity : BaseActivity() {
    private lateinit var providerName: String
    private lateinit var trackNo: String
    private lateinit var providerCode: String
    private lateinit var loadData: LoadData<List<OldLogisticsEntity.TrackingInfo>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_logistics)

        // Each of the three extras is force-unwrapped, so launching this screen without any one of
        // them throws before any request is made.
        providerName = this.intent.getStringExtra(Intent.EXTRA_TITLE)!!
        trackNo = this.intent.getStringExtra("EXTRA-ID")!!
        providerCode = this.intent.getStringExtra("JASJFSALFJSA")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OldLogisticsDetail, this)
        loadData._setOnLoadingListener(object :LoadingHelper<List<OldLogisticsEntity.TrackingInfo>>(findViewById<LinearLayout>(R.id.layout_context),loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<OldLogisticsEntity.TrackingInfo>>) {
                initData(result.data)
            }

        })
        // The parameter keys sent are providerCode and trackNo. The result reaches initData only
        // through __onComplete above.
        loadData._refreshData("providerCode" to providerCode, "trackNo" to trackNo)
    }


    /**
     * Runs only from the completion callback, so the header name and number are filled in once the
     * data has arrived, not in onCreate.
     */
    fun initData(data: List<OldLogisticsEntity.TrackingInfo>) {

        findViewById<TextView>(R.id.tv_name).setText(providerName)
        findViewById<TextView>(R.id.tv_no).setText(trackNo)

        val adapter = object : _BaseRecyclerAdapter<OldLogisticsEntity.TrackingInfo>(R.layout.item_list_old_order_logistics, data) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OldLogisticsEntity.TrackingInfo) {

                // The first entry gets the theme color and no line above it. The last gets the
                // driver color and no line below it. Every other entry shows both lines, so the
                // connectors join into one timeline. With a single entry only the position-0
                // branch runs, so its lower line stays visible.
                if (position == 0) {
                    (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.color.theme)
                    holder.getView<View>(R.id.v_line1).visibility = View.GONE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE

                } else if (position == itemCount - 1) {
                    (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.color.driver)
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.GONE
                } else {
                    (holder.getView(R.id.iv_step) as ImageView).setImageResource(R.color.driver)
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                }
                holder.getView<TextView>(R.id.tv_message).text = s.content
                holder.getView<TextView>(R.id.tv_date).text = s.time
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
