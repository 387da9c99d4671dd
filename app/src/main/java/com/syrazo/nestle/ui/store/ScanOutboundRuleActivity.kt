/*
 * Shows the reward rule identified by the EXTRA-ID intent extra; onCreate throws if that extra is
 * absent. initRequest wires a LoadData request for Api.RuleInfo to a loading listener, which is
 * given this activity, layout_context and the request. It then refreshes the request with the id.
 * initData fills the name, period, calculation type, rule text, goods and gifts.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData

/**
 * 出库扫码 - 规则信息
 */
@Deprecated("未使用")
class ScanOutboundRuleActivity : BaseActivity() {

    private lateinit var loadData: LoadData<RuleInfoEntity>
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound_rule)
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.RuleInfo, this)
        val layout = findViewById<View>(R.id.layout_context)
        loadData._setOnLoadingListener(RuleInfoLoadingListener(this, layout, loadData))
        loadData._refreshData("id" to id)
    }

    internal fun initData(entity: RuleInfoEntity?) {
        if (entity != null) {
            findViewById<TextView>(R.id.tv_name).text = entity.rewardName
            findViewById<TextView>(R.id.tv_date).text = "${entity.actStartTime} ~ ${entity.actEndTime}"
            // A null type maps to "" and leaves tv_calc as laid out. Here "2" shows the accumulate
            // wording.
            when (entity.rewardRuleType ?: "") {
                "1" -> { findViewById<TextView>(R.id.tv_calc).text = "单次" }
                "2" -> { findViewById<TextView>(R.id.tv_calc).text = "累加" }
            }
            (if (entity.isCapping == "1") "以下商品单品出库录入${entity.ruleCondition}件，所有礼品券各发一张，上不封顶" else "以下商品单品出库录入${entity.ruleCondition}件，所有礼品券各发一张").apply {
                findViewById<TextView>(R.id.tv_rule).text = this
            }
            // A null skuList passes null text, while giftList is joined directly with no null
            // check.
            findViewById<TextView>(R.id.tv_goods).text = entity.skuList?.joinToString("\n") { it.materialName }
            findViewById<TextView>(R.id.tv_gift).text = entity.giftList.joinToString("\n") { "【${it.name}】" }
        }
    }
}
