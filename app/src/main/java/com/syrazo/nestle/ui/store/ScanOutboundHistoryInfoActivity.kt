/*
 * Shows one outbound record fetched by the id passed in the EXTRA-ID intent extra. onCreate
 * inflates the layout, reads the id, builds a LoadData request for Api.OutboundInfo and refreshes
 * it with that id. The request's loading listener is given this activity, the layout_context view
 * and the request itself. initData then fills the goods list and the member fields, and also the
 * reward rule and gift section when the record carries one.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData

@Deprecated("未使用")
class ScanOutboundHistoryInfoActivity : BaseActivity() {

    private lateinit var loadData: LoadData<OutboundInfoEntity>
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound_history_info)
        // The !! throws if the extra is absent, so any caller must supply EXTRA-ID.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OutboundInfo, this)
        val layout = findViewById<View>(R.id.layout_context)
        loadData._setOnLoadingListener(OutboundInfoLoadingListener(this, layout, loadData))
        loadData._refreshData("id" to id)
    }

    /**
     * Internal rather than private, so other classes in the module can call it. A null entity
     * leaves every view unchanged.
     */
    internal fun initData(entity: OutboundInfoEntity?) {
        if (entity != null) {
            findViewById<RecyclerView>(R.id.recyclerView).adapter = GoodsTraceabilityAdapter(entity.goodsTraceabilityList)
            findViewById<TextView>(R.id.tv_date).text = entity.createTime
            findViewById<TextView>(R.id.tv_phone).text = entity.memberPhone
            findViewById<TextView>(R.id.tv_nickName).text = entity.memberName
            (entity.receiveVO)?.let {
                findViewById<LinearLayout>(R.id.layout_rule).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_name).text = it.rewardName
                findViewById<TextView>(R.id.tv_ruleDate).text = "${it.actStartTime} ~ ${it.actEndTime}"
                // Type "1" shows single and "2" shows cumulative. Null maps to "", which, like any
                // other value, leaves tv_calc unchanged.
                when (it.rewardRuleType ?: "") {
                    "1" -> { findViewById<TextView>(R.id.tv_calc).text = "单次" }
                    "2" -> { findViewById<TextView>(R.id.tv_calc).text = "累计" }
                }
                // Only the exact string "1" counts as received. Null or any other value shows "no"
                // and hides the gift section.
                if (it.isReceive == "1") {
                    findViewById<TextView>(R.id.tv_status).text = "是"
                    findViewById<LinearLayout>(R.id.layout_gift).visibility = View.VISIBLE
                    // Gift names "A,B" become 【A】 and 【B】 on two lines. A null name passes null to
                    // the TextView, which shows it as empty.
                    findViewById<TextView>(R.id.tv_gift).text = it.name?.split(",")?.joinToString("\n") {
                        "【${it}】"
                    }
                    // Redeem codes "X1,X2" become X1 and X2 on separate lines.
                    findViewById<TextView>(R.id.tv_code).text = it.redeemCode?.split(",")?.joinToString("\n") { it }
                } else {
                    findViewById<TextView>(R.id.tv_status).text = "否"
                    findViewById<LinearLayout>(R.id.layout_gift).visibility = View.GONE
                }
            }
        }
    }
}
