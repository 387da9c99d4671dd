/*
 * Shows a task promotion's rebate details and the goods it covers, for the id passed in the
 * launching intent. onCreate reads that id, builds the goods adapter, then asks Api.TaskRebaseInfo
 * for the entity. A LoadingHelper on the content layout hands the result to initData. initData
 * fills in the amounts, the rule text and the date range, then gives the goods list to the
 * adapter, whose bindViewHolder draws each tile and opens its goods detail on tap.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RebaseInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.formatBigDoubleValue
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import com.zhusx.kotlin.internalStartActivity

/**
 * Des: 任务活动促销详情
 */
class TaskGiftInfoActivity : BaseActivity() {

    /**
     * Promotion id taken from the "EXTRA-ID" intent extra and sent as the "id" request parameter.
     */
    private lateinit var id : String

    private lateinit var loadData: LoadData<RebaseInfoEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<RebaseInfoEntity.RebateGoods>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_gift_info)
        // The !! throws if the activity is started without an "EXTRA-ID" string extra.
        id = intent?.getStringExtra("EXTRA-ID")!!

        initFullScreen()
        // initView must run before initRequest, because initData writes to the lateinit adapter
        // created there.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<RebaseInfoEntity>(Api.TaskRebaseInfo,this)
        // The helper is bound to layout_context and loadData, and only the completion callback is
        // overridden, so a successful result goes straight into initData.
        loadData._setOnLoadingListener(object : LoadingHelper<RebaseInfoEntity>(findViewById<LinearLayout>(R.id.layout_context),loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RebaseInfoEntity>) {
                initData(result.data)
            }
        })

        // Fires the request with the promotion id and a fixed "action" of "1".
        loadData._refreshData("id" to id,"action" to "1")
    }

    fun initData(data: RebaseInfoEntity){
        findViewById<TTFTextView>(R.id.tv_balance).setText(formatBigDoubleValue(data.leftRebateAmount))
        findViewById<TextView>(R.id.tv_total).setText(formatBigDoubleValue(data.upperLimit))

        // A null or empty rule text hides the whole description block rather than showing it
        // blank.
        if (data.ruleDesc.isNullOrEmpty()) findViewById<LinearLayout>(R.id.layout_desc).visibility = View.GONE
        else {
            findViewById<LinearLayout>(R.id.layout_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_desc).setText(data.ruleDesc)
        }
        // Shows the start and end times joined by a "～" separator, with no reformatting.
        findViewById<TextView>(R.id.tv_date).setText(data.startTime + "～" + data.endTime)

        // Replaces the grid's items, and the adapter falls back to layout_empty when the list has
        // none.
        adapter._setItemToUpdate(data.rebateGoods)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<RebaseInfoEntity.RebateGoods>(R.layout.item_grid_goods){
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: RebaseInfoEntity.RebateGoods) {
                val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                Glide.with(imageView).load(refererUrl(s.frontCoverImage))
                    .apply(RequestOptions.bitmapTransform(RoundedTopCorners(dp(10))))
                    .into(imageView)

                // Trade type "1" shows the plain name and hides the tax line. Any other type puts
                // an inline tag icon before the name and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setText(s.goodsName)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setText(_Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" " + s.goodsName).build())
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).visibility = View.VISIBLE
                }

                // A nonBatch flag of "1" replaces the price with a status label and blanks the tax
                // text, whatever the trade type.
                if (s.nonBatch == "1"){
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).setText(_Span.newSpan("补货中").setTextSize(15).build())
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).setText("")
                } else {

                    // For trade type "1", the price is masked when UserInfoManager reports that
                    // the child store has no buy permission.
                    if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_price).setText(_Span.newSpan("¥***").setTextSize(12).build())
                    } else {
                        // The shown price includes the taxes, for example price "10" and taxes
                        // "1.5" display as 11.5 through formatRMB at size 13.
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_price).setText(formatRMB((doubleValue(s.price) + doubleValue(s.taxes)).toString(),13))
                    }
                    // 税金:¥XXX
                    val taxes = s.taxes
                    // Blank taxes leave just the label, numeric taxes are formatted to two
                    // decimals, and non-numeric text is shown as it stands.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).setText("税金:¥" + if (taxes.isNullOrBlank()) "" else (taxes.toDoubleOrNull()?.let { _Doubles.format(it,2,true) } ?: taxes))
                }

                holder.rootView.setOnClickListener {
                    // Opens goods detail with the item's goods id and batch id as extras.
                    internalStartActivity(this@TaskGiftInfoActivity, GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>("EXTRA-ID" to s.goodsId,"EXTRA-SUB_ID" to s.goodsBatchId))
                }
            }
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }
}
