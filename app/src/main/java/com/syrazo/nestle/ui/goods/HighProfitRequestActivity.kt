/*
 * Lets the user choose goods, grouped under rules, from the list loaded through
 * Api.HighProfitGroupGoods and submit them through Api.HighProfitRequest. initView must run before
 * initRequest, because the list listener is handed the outer adapter. Each group row binds its own
 * nested adapter over its goodsList. Selection lives in the isSelect flags on the entity items and
 * is kept in step at three levels: the single good, its group, and the page-wide tv_check toggle.
 * On confirm, the selected goods are posted as goodsId/ruleId pairs with a remark from a dialog,
 * and success ends the screen with RESULT_OK.
 */
package com.syrazo.nestle.ui.goods

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ControlGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.hideEndPrice
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.dp
import org.json.JSONArray
import org.json.JSONObject

class HighProfitRequestActivity : BaseActivity() {

    private lateinit var loadData: LoadData<ControlGoodsEntity>
    /**
     * Outer adapter over rule groups; its listData is what the select-all and confirm branches
     * walk.
     */
    lateinit var adapter: _BaseRecyclerAdapter<ControlGoodsEntity.Item>
    /**
     * Submission loader with no result body; only completion matters.
     */
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profit_request)
        // initView assigns the adapter that initRequest reads, so this order is required.
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.HighProfitRequest, this)
        // On success a confirm dialog with no cancel button is shown; closing it reports RESULT_OK
        // and finishes.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                DialogUtils.showConfirmDialog(this@HighProfitRequestActivity, R.drawable.ic_dialog_status_ok, "提交成功", "已提交申请，请耐心等待审核~", btnCancelName = null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
        loadData = LoadData(Api.HighProfitGroupGoods, this)
        // The refresh layout, loader and adapter are handed to the list listener, so the adapter
        // must already be assigned here.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<ControlGoodsEntity.Item>(R.layout.item_list_profit_goods_request) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ControlGoodsEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.ruleName
                holder.getView<TextView>(R.id.tv_date).text = "失效时间：${s.end}"
                val cb = holder.getView<TextView>(R.id.tv_check)
                cb.isSelected = s.isSelect
                // A new nested adapter is built on every bind of a group row, directly over
                // s.goodsList, so toggles write straight into the group's entities.
                val itemAdapter = object : _BaseRecyclerAdapter<ControlGoodsEntity.Goods>(R.layout.item_list_profit_group_goods, s.goodsList) {
                    override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: ControlGoodsEntity.Goods) {
                        val check = holder2.getView<ImageView>(R.id.iv_check)
                        check.visibility = View.VISIBLE
                        check.isSelected = s2.isSelect
                        val imageView = holder2.getView<ImageView>(R.id.iv_image)
                        Glide.with(imageView)
                                .load(s2.frontCoverImage?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp))))
                                .into(imageView)

                        // Trade mode "1" prefixes the name with a tag image through a span. Price
                        // text is the same in both branches: one value when min equals max,
                        // otherwise a "min ~ max" range.
                        if (s2.tradeModeCode == "1") {
                            holder2.getView<TextView>(R.id.tv_name).text = _Span.newSpan("模式")
                                    .setImage(R.drawable.ic_goods_trade_tag).append(" ${s2.goodsName}").build()
                            if (s2.priceVipMin == s2.priceVipMax) {
                                holder2.getView<TextView>(R.id.tv_price).text = "¥${s2.priceVipMin.hideEndPrice()}"
                            } else holder2.getView<TextView>(R.id.tv_price).text = "¥${s2.priceVipMin.hideEndPrice()} ~ ${s2.priceVipMax.hideEndPrice()}"
                        } else {
                            holder2.getView<TextView>(R.id.tv_name).text = s2.goodsName
                            if (s2.priceVipMin == s2.priceVipMax) {
                                holder2.getView<TextView>(R.id.tv_price).text = "¥${s2.priceVipMin.hideEndPrice()}"
                            } else holder2.getView<TextView>(R.id.tv_price).text = "¥${s2.priceVipMin.hideEndPrice()} ~ ${s2.priceVipMax.hideEndPrice()}"

                        }
                        val price = s2.price
                        // A blank price leaves only the "原价¥" prefix, a numeric one is formatted
                        // by _Doubles.format with 2 decimals, and any other text is shown as
                        // given.
                        holder2.getView<TextView>(R.id.tv_market).text = "原价¥${if (price.isNullOrBlank()) "" else price.toDoubleOrNull()?.let { value -> _Doubles.format(value, 2, true) } ?: price}"
                        // Toggling a good can move its group flag. Selecting the last unselected
                        // good of a group of three marks the group selected. Each selection
                        // rebinds the group row, which rebuilds the nested adapter. Deselecting
                        // only clears the group flag and rebinds if the group was selected.
                        holder2.rootView.setOnClickListener {
                            s2.isSelect = !s2.isSelect
                            check.isSelected = s2.isSelect
                            if (s2.isSelect) {
                                if (s.goodsList.all { g -> g.isSelect }) {
                                    s.isSelect = true
                                }
                                this@HighProfitRequestActivity.adapter.notifyItemChanged(position)
                            } else {
                                if (s.isSelect) {
                                    s.isSelect = false
                                    this@HighProfitRequestActivity.adapter.notifyItemChanged(position)
                                }
                            }
                            // The header toggle is selected when no group is left unselected,
                            // which also holds when the list is empty.
                            val allGoodsCount = this@HighProfitRequestActivity.adapter.listData.filter { !it.isSelect }
                            findViewById<TextView>(R.id.tv_check).isSelected = allGoodsCount.isEmpty()
                        }
                    }
                }
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = itemAdapter
                // The group checkbox forces every good in the group to its new state, then
                // rechecks the header toggle the same way.
                cb.setOnClickListener {
                    s.isSelect = !s.isSelect
                    cb.isSelected = s.isSelect
                    itemAdapter.listData.forEach { it.isSelect = s.isSelect }
                    itemAdapter.notifyDataSetChanged()
                    val allGoodsCount = this@HighProfitRequestActivity.adapter.listData.filter { !it.isSelect }
                    findViewById<TextView>(R.id.tv_check).isSelected = allGoodsCount.isEmpty()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun refreshData() {
        loadData._refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_return -> finish()
            R.id.tv_check -> {
                // Flips the header toggle first, then pushes its new state down to every group and
                // every good.
                findViewById<TextView>(R.id.tv_check).isSelected = !findViewById<TextView>(R.id.tv_check).isSelected
                adapter.listData.forEach {
                    it.isSelect = findViewById<TextView>(R.id.tv_check).isSelected
                    it.goodsList.forEach { child ->
                        child.isSelect = findViewById<TextView>(R.id.tv_check).isSelected
                    }
                }
                adapter.notifyDataSetChanged()
            }
            R.id.tv_confirm -> {
                // Builds one JSON object per selected good, pairing its goodsId with the ruleId of
                // the group that contains it.
                val list = JSONArray()
                adapter.listData.forEach {
                    it.goodsList.forEach { g ->
                        if (g.isSelect) {
                            val obj = JSONObject()
                            obj.put("goodsId", g.goodsId)
                            obj.put("ruleId", it.ruleId)
                            list.put(obj)
                        }
                    }
                }
                // With no goods selected, a toast is shown and nothing is sent.
                if (list.length() == 0) {
                    showToast("请选择商品")
                    return
                }

                // The dialog supplies the remark as it, which is posted with the array under
                // "list" and "remark".
                DialogUtils.showRequestHighProfitDialog(this) {
                    submitData._refreshData("list" to list, "remark" to it)
                }
            }
        }
    }
}
