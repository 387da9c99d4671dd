/*
 * Lists gift rewards still waiting to be claimed, loaded from Api.GiftUnGetList with no filter
 * through a LoadData tied to the pull-to-refresh layout. Each reward row nests a rule list, and
 * each rule row nests a product list plus a block of gift names, so three levels of adapters are
 * built inside one another during binding. A reward with several rules shows only its first rule
 * until it is expanded. The open flag is kept on the reward item, and each toggle rebinds the row,
 * which builds a fresh rule adapter that reads the new flag.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GiftUnGetEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlin.math.min

/**
 * 待领取
 *
 */
@Deprecated("未使用")
class GiftVoucherUnGetFragment : BaseFragment() {

    /**
     * Must be assigned in initView before initRequest passes it to the list listener;
     * onViewCreated keeps that order.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GiftUnGetEntity.Item>

    private lateinit var loadData: LoadData<GiftUnGetEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list_refresh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Unlike the status list, the first load here passes no parameters.
        loadData = LoadData(Api.GiftUnGetList, this)
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GiftUnGetEntity.Item>(R.layout.item_list_gift) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftUnGetEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = item.rewardName
                holder.getView<TextView>(R.id.tv_type).text = "扫码激励"
                // shopLimit is placed straight into the sentence, so a limit of 3 reads 可参与3次活动.
                holder.getView<TextView>(R.id.tv_require).text = "可参与${item.shopLimit}次活动，同时触发多个规则按最高规则发放"

                // 展开更多
                if (item.ruleDetailList.size > 1) {
                    // The toggle is shown only when there are two or more rules. Its label carries
                    // the total count, so four collapsed rules read 展开全部 (4).
                    holder.getView<TextView>(R.id.tv_more).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_more).isSelected = item.isOpen
                    // Each state installs its own listener that sets the flag to the opposite
                    // value, replacing whatever listener the reused view held before.
                    if (!item.isOpen) {
                        holder.getView<TextView>(R.id.tv_more).text = "展开全部 (${item.ruleDetailList.size})"
                        holder.getView<TextView>(R.id.tv_more).setOnClickListener {
                            item.isOpen = true
                            notifyItemChanged(position)
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_more).text = "收起 (${item.ruleDetailList.size})"
                        holder.getView<TextView>(R.id.tv_more).setOnClickListener {
                            item.isOpen = false
                            notifyItemChanged(position)
                        }
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_more).visibility = View.GONE
                }

                val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
                // A new rule adapter is created on every bind, so a rebind after a toggle always
                // reads the current open state.
                recyclerView.adapter = object : _BaseRecyclerAdapter<GiftUnGetEntity.RuleDetail>(R.layout.item_list_gift_rule, item.ruleDetailList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftUnGetEntity.RuleDetail) {
                        // Positions start at zero, so the first rule reads 规则1.
                        holder.getView<TextView>(R.id.tv_index).text = "规则${position + 1}"
                        // Only the exact string "1" adds the no-cap wording; any other value,
                        // including null, gets the plain sentence.
                        if (item.isCapping == "1") {
                            holder.getView<TextView>(R.id.tv_rule).text = "以下单品出库录入${item.enterCount}件，所有礼品券各发一张，上不封顶"
                        } else {
                            holder.getView<TextView>(R.id.tv_rule).text = "以下单品出库录入${item.enterCount}件，所有礼品券各发一张。"
                        }

                        // Below the product list, the gift names are joined one per line, with a
                        // null name giving an empty line. For example, two gifts produce two
                        // lines.
                        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
                        // 商品
                        recyclerView.adapter = object : _BaseRecyclerAdapter<GiftUnGetEntity.Sku>(R.layout.item_list_gift_goods, item.skuList) {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftUnGetEntity.Sku) {
                                holder.getView<TextView>(R.id.tv_name).text = item.skuName
                                holder.getView<TextView>(R.id.tv_count).text = "*${item.outboundCount}"
                            }

                        }

                        // 礼品券
                        holder.getView<TextView>(R.id.tv_gift).text = item.giftList.joinToString("\n", transform = { it.giftName.orEmpty() })
                    }

                    override fun getItemCount(): Int {
                        // Here item is the outer reward, not the rule bound above, so the reward's
                        // open flag caps the rule count. Collapsed with 3 rules it shows 1; with
                        // no rules it shows 0.
                        return if (item.isOpen) {
                            super.getItemCount()
                        } else {
                            min(1, super.getItemCount())
                        }
                    }
                }

            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无礼品券记录"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_coupon,0,0)
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty

        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

    }
}
